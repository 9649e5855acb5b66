/*
 * Binds file-browser rows: each item gets a folder, plain, audio or video icon from its extension,
 * and folders get a child count filled in later. For every bound folder, loadChildren starts a
 * FileScanTask that lists that folder's direct children off the main thread, sorts folders first
 * and returns the list to onPostExecute. The callback stores the list on the item and writes the
 * count only if the row's tag still holds that path. Row clicks report the holder's adapter
 * position through itemCallback.
 */
package cn.seltatra.audiosharp.ui.files

import android.os.AsyncTask
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.GlideHelper
import cn.seltatra.audiosharp.media.MediaFormats
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.io.File
import java.util.ArrayList

class FileAdapter (data:List<FileItem>): BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_fiels, data){
    /**
     * Receives the clicked row's adapter position; it defaults to doing nothing.
     */
    var itemCallback:((Int) -> Unit) = {}
    override fun convert(helper: BaseViewHolder, item: FileItem) {
        val tvName = helper.getView<TextView>(R.id.tvName)
        val tvFileNum = helper.getView<TextView>(R.id.tvFileNum)
        val ivIcon = helper.getView<ImageView>(R.id.ivIcon)
        // isDir is a 1/0 flag set by FileScanTask.
        if (item.isDir==1){
            GlideHelper.getRequestManager(mContext).load(R.mipmap.folder).into(ivIcon)
        }else{
            GlideHelper.getRequestManager(mContext).load(R.mipmap.file).into(ivIcon)
            // The generic file icon stays unless an extension matches; an audio match sets the
            // type and icon and skips the video check for that extension, while a non-match runs
            // through every video extension.
            for (audioExtension in MediaFormats.audioExtensions()){
                if (item.path.endsWith(audioExtension)){
                    item.type = FileItem.audioType()
                    GlideHelper.getRequestManager(mContext).load(R.mipmap.audio_file).into(ivIcon)
                    continue
                }
                for (videoExtension in MediaFormats.videoExtensions()){
                    if (item.path.endsWith(videoExtension)){
                        item.type = FileItem.videoType()
                        GlideHelper.getRequestManager(mContext).load(R.mipmap.video_file).into(ivIcon)
                    }
                }
            }
        }
        tvName.text = item.name
        // 行被复用后，迟到的统计不再写入
        tvFileNum.tag = item.path
        if (item.isDir==1){
            loadChildren(item.path){ fileItems: MutableList<FileItem> ->
                item.children = fileItems
                if (tvFileNum.tag == item.path) tvFileNum.text = fileItems.size.toString()+"个子文件"
            }
        }else{
            tvFileNum.text = ""
        }
        val rlFilesContainer = helper.getView<RelativeLayout>(R.id.rlFilesContainer)
        rlFilesContainer.setOnClickListener {
            // The position is read at click time, so it follows moves made since binding.
            itemCallback.invoke(helper.adapterPosition)
        }

    }

    private fun loadChildren(path: String, callback: ((MutableList<FileItem>) -> Unit)) {
        val fileItems = ArrayList<FileItem>()
        // Each bind of a folder row starts a fresh scan, including rebinding the same row.
        FileScanTask(path, fileItems, callback).execute()
    }

    private class FileScanTask(
        private val path: String,
        private val fileItems: MutableList<FileItem>,
        private val callback: ((MutableList<FileItem>) -> Unit)
    ) : AsyncTask<Void, Void, MutableList<FileItem>>() {

        /**
         * Lists only the direct children, skipping missing and dot-prefixed names; if listing
         * throws, whatever was collected so far is returned.
         */
        override fun doInBackground(vararg voids: Void?): MutableList<FileItem> {
            try {
                val children = File(path).list()
                if (children != null && children.size > 0) {
                    for (item in children) {
                        val folder = File(path, item)
                        if (folder.exists() && !folder.name.startsWith(".")) {
                            val fileItem = FileItem()
                            fileItem.name = item
                            fileItem.path = folder.absolutePath
                            if (folder.isDirectory) {
                                fileItem.isDir = 1
                            } else {
                                fileItem.isDir = 0
                            }
                            fileItems.add(fileItem)
                        }
                    }
                    // 文件夹排在前面
                    fileItems.sortWith(FileItemComparator())
                }
                return fileItems
            } catch (e: Exception) {
                e.printStackTrace()
                return fileItems
            }
        }

        /**
         * AsyncTask calls this on the main thread, so the callback can touch views.
         */
        override fun onPostExecute(result: MutableList<FileItem>) {
            super.onPostExecute(result)
            callback.invoke(result)
        }

        private class FileItemComparator : Comparator<FileItem> {
            /**
             * Folders map to 0 and others to 1, so folders sort first; within each group the
             * stable sort keeps the order File.list returned.
             */
            override fun compare(o1: FileItem, o2: FileItem): Int {
                // 比较方法
                // 只比较isDir属性（文件夹在前）
                return compareValues(
                    if (o1.isDir == 1) 0 else 1,
                    if (o2.isDir == 1) 0 else 1
                )
            }
        }
    }
}
