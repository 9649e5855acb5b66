/*
 * Lists the files under a directory tree on the IO dispatcher and publishes them, sorted oldest
 * first, through the `files` LiveData. `listDir` calls itself for each subdirectory, passing the
 * same list with posting turned off. It then waits on that child job before going on. So the top
 * call's list holds every file from the whole tree by the time it sorts and posts.
 */
package cn.seltatra.audiosharp.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.talrolor.appcore.mvvm.base.BaseViewModel
import cn.seltatra.audiosharp.ui.files.FileItem
import com.blankj.utilcode.util.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ListViewModel : BaseViewModel() {

    /**
     * Set on the main dispatcher by the top-level `listDir` call. It holds one entry per regular,
     * non-hidden file; directories never become entries.
     */
    val files = MutableLiveData<MutableList<FileItem>>()

    // a subdirectory's call adds its files to the parent's items, and only the parent's call posts them
    fun listDir(dir: String, items: MutableList<FileItem> = mutableListOf(), post: Boolean = true): Job =
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val f = File(dir)
                // `File.list()` gives null when the path is not a directory or cannot be read.
                // Both that case and an empty folder post whatever the list already holds.
                val names = f.list()
                if (names == null || names.isEmpty()) {
                    if (post) viewModelScope.launch(Dispatchers.Main) { files.value = items }
                    return@launch
                }
                for (s in names) {
                    val file = File(dir, s)
                    // A name from the listing can be gone by the time it is checked, so those
                    // entries are dropped.
                    if (!file.exists()) continue
                    // Hidden entries are skipped
                    if (file.name.startsWith(".")) {
                        continue
                    }
                    // Subdirectories are scanned by their own call
                    if (file.isDirectory) {
                        // `join` suspends until the child has added its files. Without it the
                        // parent could sort and post before the subtree is scanned.
                        listDir(file.absolutePath, items, false).join()
                        continue
                    }
                    val item: FileItem = FileItem()
                    item.name = s
                    item.size = FileUtils.getSize(file)
                    item.path = file.absolutePath
                    item.isDir = 0
                    item.date = file.lastModified()
                    items.add(item)
                }
                // Ascending by `lastModified`. A child file dated 100 comes before a parent file
                // dated 200, whatever order `list()` returned them in.
                if (items.size > 1) {
                    items.sortBy { it.date }
                }
                if (post) viewModelScope.launch(Dispatchers.Main) {
                    files.value = items
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Even after a failure, the entries gathered so far are still posted.
                if (post) viewModelScope.launch(Dispatchers.Main) {
                    files.value = items
                }

            }
        }
}
