/*
 * Finds audio files under external storage and publishes them as LiveData for a screen. listAudio
 * either reuses the list held in App.fileItems or scans on the IO dispatcher through listDir,
 * which recurses into directories and passes each level's matches up through callbacks. Results
 * are written on the main dispatcher, and audioCount is set once loading ends, whether the scan
 * succeeded or threw.
 */
package cn.seltatra.audiosharp.ui.files

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.talrolor.appcore.mvvm.base.BaseViewModel
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.media.MediaFormats
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale

class AudioViewModel : BaseViewModel() {
    /**
     * Flat list of every matched audio file across all scanned directories; it stays null until a
     * list is first published.
     */
    val fileItems = MutableLiveData<MutableList<FileItem>>()
    /**
     * Works as a finished signal: it is set to 1 on the cached path, after a scan, and after a
     * failed scan alike.
     */
    val audioCount = MutableLiveData<Int>()

    fun listAudio(){
        // a recreated screen gets the list this view model already holds
        if (fileItems.value != null) return
        // A non-empty app-wide list skips the disk scan entirely.
        if (App.fileItems.size>0){
            viewModelScope.launch(Dispatchers.Main) {
                fileItems.value = App.fileItems
                audioCount.value = 1
            }
            return
        }
        viewModelScope.launch (Dispatchers.IO){
            try {
                val storagePath: String = PathUtils.getExternalStoragePath()
                // listDir runs synchronously, so its callback fires before the audioCount launch
                // below is queued.
                listDir(storagePath){ fileArray: MutableList<FileItem> ->
                    viewModelScope.launch(Dispatchers.Main) {
                        fileItems.value = fileArray
                    }
                }
                viewModelScope.launch (Dispatchers.Main) {
                    audioCount.value = 1
                }
            }catch (e:Exception){
                e.printStackTrace()
                viewModelScope.launch (Dispatchers.Main) {
                    audioCount.value = 1
                }
            }
        }
    }
    fun listDir(dir:String,callback: ( (MutableList<FileItem>) -> Unit )) {
        LogUtils.i("listDir::: $dir");
        val fileList = mutableListOf<FileItem>()
        val children = File(dir).list();
        // An empty or unlistable directory never calls its callback, so its parent adds nothing
        // and the top level may publish no list at all.
        if (children != null && children.size > 0) {
            for (item in children) {
                val targetDir = File(dir, item);
                if (targetDir.exists() && !targetDir.name.startsWith(".")) {
                    if (targetDir.isDirectory) {
                        // Recursion merges each subdirectory's matches into this level's list
                        // before it is passed up.
                        listDir(targetDir.absolutePath) { fileList.addAll(it) };
                    } else {
                        for (extension in MediaFormats.audioExtensions()) {
                            // A name matches in the listed case or fully upper-cased: for an
                            // extension listed as mp3, a.mp3 and a.MP3 match but a.Mp3 does not.
                            if (targetDir.absolutePath.endsWith(extension) || targetDir.absolutePath.endsWith(extension.toUpperCase(Locale.ROOT))){
                                val fileItem = FileItem();
                                fileItem.name = item;
                                fileItem.path = targetDir.absolutePath;
                                fileItem.date = targetDir.lastModified();
                                fileItem.size = FileUtils.getSize(targetDir);
                                fileItem.type = FileItem.audioType();
                                fileList.add(fileItem);
                            }
                        }
                    }
                }
            }
            callback( fileList)
        }
    }
    override fun attachContext(context: Context) {
    }
}
