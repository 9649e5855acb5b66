package cn.seltatra.audiosharp.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.talrolor.appcore.mvvm.base.BaseViewModel
import cn.seltatra.audiosharp.ui.files.FileItem
import com.blankj.utilcode.util.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListViewModel : BaseViewModel() {

    val files = MutableLiveData<MutableList<FileItem>>()

    fun listDir(dir: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val items = mutableListOf<FileItem>()
            try {
                val f = File(dir)
                val filter = f.list()
                if (filter == null || filter.isEmpty()) {
                    return@launch
                }
                for (s in filter) {
                    val lastF = File(dir, s)
                    if (!lastF.exists()) continue
                    // Hidden entries are skipped
                    if (lastF.name.startsWith(".")) {
                        continue
                    }
                    // Subdirectories are scanned by their own call
                    if (lastF.isDirectory) {
                        listDir(lastF.absolutePath)
                        continue
                    }
                    val item: FileItem = FileItem()
                    item.name = s
                    item.size = FileUtils.getSize(lastF)
                    item.path = lastF.absolutePath
                    item.isDir = 0
                    item.date = lastF.lastModified()
                    items.add(item)
                }
                if (items.size > 1) {
                    items.sortBy { it.date }
                }
                viewModelScope.launch(Dispatchers.Main) {
                    files.value = items
                }
            } catch (e: Exception) {
                e.printStackTrace()
                viewModelScope.launch(Dispatchers.Main) {
                    files.value = items
                }

            }
        }
    }
}
