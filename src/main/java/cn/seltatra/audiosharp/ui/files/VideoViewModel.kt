package cn.seltatra.audiosharp.ui.files

import android.content.Context
import androidx.lifecycle.u
import androidx.lifecycle.viewModelScope
import cn.talrolor.appcore.mvvm.base.BaseViewModel
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.media.MediaFormats
import com.blankj.utilcode.util.l
import com.blankj.utilcode.util.n
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.r0

class VideoViewModel : BaseViewModel() {

    val files = u<List<FileItem>>()
    val loaded = u<Int>()

    fun initContext(context: Context?) {

    }

    fun refreshFiles() {
        if (App.instance.otherFileItems != null && App.instance.otherFileItems!!.size > 0) {
            viewModelScope.launch(r0.c()) {
                files.l(App.instance.otherFileItems)

                //loading finished
                loaded.l(1)
            }
            return
        }
        viewModelScope.launch(r0.b()) {
            try {
                val SDCardDir = n.a()
                collectFiles(SDCardDir) { fileArray ->
                    this@VideoViewModel.viewModelScope.launch(r0.c()) {
                        files.l(fileArray)
                    }
                }
                this@VideoViewModel.viewModelScope.launch(r0.c()) {
                    //loading finished
                    loaded.l(1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                //loading finished, even on failure
                this@VideoViewModel.viewModelScope.launch(r0.c()) {
                    loaded.l(1)
                }
            }
        }
    }

    fun collectFiles(path: String?, callback: (List<FileItem>) -> Unit) {
        l.i("listDir::: $path")
        val fileItems = mutableListOf<FileItem>()
        val files = File(path).list()
        var file: File
        if (files != null && files.isNotEmpty()) {
            for (s in files) {
                file = File(path, s)
                if (file.exists() && !file.name.startsWith(".")) {
                    if (file.isDirectory) {
                        collectFiles(file.absolutePath, callback)
                    } else {
                        for (ext in MediaFormats.videoExtensions()) {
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
