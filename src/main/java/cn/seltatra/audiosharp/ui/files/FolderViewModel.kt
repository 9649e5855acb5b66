/*
 * Lists one directory off the main thread and hands the result back on the main thread. listDir
 * collects the visible entries of the given path as FileItem objects, marks each as directory or
 * file, and orders directories ahead of files with DirFirstComparator before calling the callback.
 * If listing fails with an exception, the callback still runs, with whatever entries were gathered
 * before the failure.
 */
package cn.seltatra.audiosharp.ui.files

import androidx.lifecycle.viewModelScope
import cn.talrolor.appcore.mvvm.base.BaseViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FolderViewModel : BaseViewModel(){

    /**
     * The callback always runs on Dispatchers.Main, once per call, so callers can touch views in
     * it directly.
     */
    fun listDir(path : String?, callback : (MutableList<FileItem>) -> Unit){
        viewModelScope.launch(Dispatchers.IO) {
            val list = mutableListOf<FileItem>()
            try {
                val folder = File(path)
                // folder.list() gives bare names, not paths, so each one is joined back onto path
                // below.
                val files = folder.list()
                if (!files.isNullOrEmpty()) {
                    for (str in files) {
                        val f = File(path, str)
                        if (!f.exists()) continue
                        // hidden entries are skipped
                        if (f.name.startsWith(".")) continue
                        list.add(FileItem().apply {
                            name = str
                            this.path = f.absolutePath
                            isDir = if(f.isDirectory) 1 else 0
                        }
                        )
                    }

                    // The sort is stable, so entries keep their listing order within each group;
                    // for example, [a.txt, music/, b.mp3] becomes [music/, a.txt, b.mp3].
                    if (list.size > 1) list.sortWith(DirFirstComparator())

                }

                viewModelScope.launch(Dispatchers.Main) {
                    callback(list)
                }
            }catch (e : Exception){
              e.printStackTrace()
              viewModelScope.launch(Dispatchers.Main) {
                  callback(list)
              }
            }
        }
    }

    // directories before files
    private class DirFirstComparator: Comparator<FileItem>{
        /**
         * A directory maps to key 0 and anything else, including a null item, to 1, so directories
         * sort first.
         */
        override fun compare(o1: FileItem?, o2: FileItem?): Int {
            return compareValues(if(o1?.isDir == 1) 0 else 1, if(o2?.isDir == 1) 0 else 1)
        }
    }
}
