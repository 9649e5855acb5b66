/*
 * Finds video files under external storage and publishes them through LiveData. refreshFiles keeps
 * a list it already holds and reuses a non-empty App.otherFileItems. Otherwise it walks storage
 * with collectFiles on the IO dispatcher. All LiveData writes happen on the main dispatcher, and
 * loaded becomes 1 on every path, including after an exception.
 */
package cn.seltatra.audiosharp.ui.files

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.talrolor.appcore.mvvm.base.BaseViewModel
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.media.MediaFormats
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class VideoViewModel : BaseViewModel() {

    val files = MutableLiveData<List<FileItem>>()
    /**
     * Holds 1 once loading ends, whatever the outcome, so observers must read files separately.
     */
    val loaded = MutableLiveData<Int>()

    fun initContext(context: Context?) {

    }

    fun refreshFiles() {
        // a recreated screen gets the list this view model already holds
        if (files.value != null) return
        if (App.otherFileItems.size > 0) {
            viewModelScope.launch(Dispatchers.Main) {
                files.value = App.otherFileItems

                //loading finished
                loaded.value = 1
            }
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val SDCardDir = PathUtils.getExternalStoragePath()
                collectFiles(SDCardDir) { fileArray ->
                    this@VideoViewModel.viewModelScope.launch(Dispatchers.Main) {
                        files.value = fileArray
                    }
                }
                this@VideoViewModel.viewModelScope.launch(Dispatchers.Main) {
                    //loading finished
                    loaded.value = 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
                //loading finished, even on failure
                this@VideoViewModel.viewModelScope.launch(Dispatchers.Main) {
                    loaded.value = 1
                }
            }
        }
    }

    /**
     * Runs the callback synchronously and at most once, only when the directory lists at least one
     * entry; an empty or unreadable root leaves files unset while loaded still becomes 1.
     */
    fun collectFiles(path: String?, callback: (List<FileItem>) -> Unit) {
        LogUtils.i("listDir::: $path")
        val fileItems = mutableListOf<FileItem>()
        val files = File(path).list()
        var file: File
        if (files != null && files.isNotEmpty()) {
            for (s in files) {
                file = File(path, s)
                // Names starting with a dot are skipped, which also keeps hidden directories out
                // of the recursion.
                if (file.exists() && !file.name.startsWith(".")) {
                    if (file.isDirectory) {
                        // The child's callback runs before this call returns, so nested results
                        // land in this directory's list.
                        collectFiles(file.absolutePath) { fileItems.addAll(it) }
                    } else {
                        for (ext in MediaFormats.videoExtensions()) {
                            // Matches the extension as given or fully upper-cased, so mixed-case
                            // endings are not picked up.
                            if (file.absolutePath.endsWith(ext) || file.absolutePath
                                    .endsWith(ext.toUpperCase(Locale.ROOT))
                            ) {
                                val item = FileItem()
                                item.name = s
                                item.path = file.absolutePath
                                item.type = FileItem.videoType()
                                fileItems.add(item)
                            }
                        }
                    }
                }
            }
            callback(fileItems)
        }
    }
}
