/*
 * Lets the user browse external storage, starting from a summary of four standard media folders,
 * and open audio files for processing. loadMediaDirs lists the storage root into fileItems, then
 * lists each media folder found there and appends it to folderAdapter for the summary. Tapping a
 * folder or the storage row calls showFolder, which hides the summary, shows the path and refills
 * fileAdapter with that folder's children. While the summary is hidden, the back key runs
 * navigateUp, which climbs one path segment at a time until a top-level folder brings the summary
 * back.
 */
package cn.seltatra.audiosharp.ui.files

import android.os.Environment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.ui.process.ProcessActivity

import com.blankj.utilcode.util.PathUtils
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlin.properties.Delegates

import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class FolderActivity : BaseKVMActivity() {

    /**
     * Both adapters are assigned in setListeners; reading either one before that throws.
     */
    var folderAdapter by Delegates.notNull<FolderAdapter>()
    var fileAdapter by Delegates.notNull<FileAdapter>()
    /**
     * Passed to FolderAdapter as its data. itemCallback indexes this list by adapter position, so
     * it must stay the list the adapter appends to.
     */
    val folderItems: List<FileItem> = ArrayList()
    /**
     * Entries of the storage root, replaced when the listing in loadMediaDirs returns and empty
     * until then. showFolder displays it for the root path, and navigateUp searches it for parent
     * folders.
     */
    var fileItems: List<FileItem> = ArrayList()
    val viewModel by viewModel<FolderViewModel>()
    private val left_back: ImageView get() = findViewById(R.id.left_back)
    private val rootView: LinearLayout get() = findViewById(R.id.rootView)
    private val sdDir: LinearLayout get() = findViewById(R.id.sdDir)
    private val fileDes: TextView get() = findViewById(R.id.fileDes)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val pathTextView: TextView get() = findViewById(R.id.pathTextView)
    private val pathRecyclerView: RecyclerView get() = findViewById(R.id.pathRecyclerView)

    override fun getLayoutId(): Int = R.layout.activity_folder

    override fun setListeners() {
        recyclerView.layoutManager = LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
        folderAdapter = FolderAdapter(folderItems)
        recyclerView.adapter = folderAdapter
        folderAdapter.apply {
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            itemCallback = { pos: Int ->
                showFolder(folderItems[pos])
            }
        }

        fileAdapter = FileAdapter(fileItems)
        pathRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        pathRecyclerView.adapter = fileAdapter
        fileAdapter.apply {
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            // Directories open in place. Audio files start ProcessActivity with their path under
            // the "path" key. Any other item does nothing.
            itemCallback = { pos: Int ->
                val fileItem: FileItem? = data?.get(pos)
                if (fileItem != null && fileItem.isDir == 1) {
                    showFolder(fileItem)
                } else {
                    if (fileItem != null && fileItem.type == FileItem.audioType()) {
                        startActivity<ProcessActivity>("path" to fileItem.path)
                    } else if (fileItem != null && fileItem.type == 0) {
                        // no action for this type
                    }
                }
            }
        }

        // load files
        this.loadMediaDirs()

        // root item
        sdDir.setOnClickListener {
            // The item carries only a path, and showFolder recognises the storage root and shows
            // fileItems instead of its empty children.
            val item = FileItem()
            item.path = PathUtils.getExternalStoragePath().toString()
            showFolder(item)
        }
    }

    override fun initViews() {

    }

    override fun initData() {
        left_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Goes one level up from the path shown in pathTextView. The storage root and the four media
     * folders count as top levels, so leaving any of them returns to the summary. Otherwise the
     * last segment is cut off. For root/Music/Album the parent is root/Music, which matches an
     * entry of fileItems and is shown from it. For root/Music/Album/CD1 the parent
     * root/Music/Album is not in fileItems, so it is listed again with listDir.
     */
    private fun navigateUp() {
        val currentPath = pathTextView.text
        val sdcardPath = PathUtils.getExternalStoragePath()
        val moviePath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_MOVIES}"
        val musicPath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_MUSIC}"
        val audioBookPath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_PODCASTS}"
        val downloadPath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_DOWNLOADS}"
        if (currentPath == sdcardPath || currentPath == moviePath || currentPath == musicPath || currentPath == audioBookPath || currentPath == downloadPath) {
            // it is root
            rootView.visibility = View.VISIBLE
            pathTextView.visibility = View.GONE
            pathRecyclerView.visibility = View.GONE
        } else {
            val nextLevel = currentPath.substring(0, currentPath.lastIndexOf("/"))
            // A parent equal to the root becomes a bare root item, so showFolder uses fileItems.
            if (nextLevel == sdcardPath) {
                val rootItem = FileItem()
                rootItem.path = sdcardPath
                this.showFolder(rootItem)
            } else {
                for (item in fileItems) {
                    if (item.path == nextLevel) {
                        showFolder(item)
                        return
                    }
                }
                // a parent below the top level is listed again
                viewModel.listDir(nextLevel) { children ->
                    val parentItem = FileItem()
                    parentItem.path = nextLevel
                    parentItem.children = children
                    showFolder(parentItem)
                }
            }
        }
    }

    /**
     * Switches from the summary to the listing view and replaces the contents of fileAdapter. An
     * item with an empty path leaves the screen unchanged.
     */
    private fun showFolder(item: FileItem) {
        if (TextUtils.isEmpty(item.path)) return
        rootView.visibility = View.GONE
        pathTextView.visibility = View.VISIBLE
        pathRecyclerView.visibility = View.VISIBLE

        pathTextView.text = item.path
        fileAdapter.data?.clear()
        fileAdapter.notifyDataSetChanged()
        // The root's listing lives in fileItems rather than in a children field, so the root is
        // detected by its path.
        if (item.path == PathUtils.getExternalStoragePath().toString()) {
            fileAdapter.addData(fileItems)
        } else {
            fileAdapter.addData(item.children)
        }
    }

    /**
     * Back is consumed only while a folder listing is visible. On the summary it falls through to
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootView.visibility == View.GONE) {
                navigateUp()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Lists the storage root and shows how many of its entries are directories. Then, for each of
     * the four media folder paths that appears among those entries, it lists that folder and
     * appends it to the summary. Folders absent from the root are skipped, and folders are
     * appended in the order their listDir callbacks run.
     */
    private fun loadMediaDirs() {
        val rootPath = PathUtils.getExternalStoragePath()
        val moviePath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_MOVIES}"
        val musicPath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_MUSIC}"
        val audioBookPath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_PODCASTS}"
        val downloadPath = "${PathUtils.getExternalStoragePath()}/${Environment.DIRECTORY_DOWNLOADS}"

        val childFolders = ArrayList<String>().apply{
            add(moviePath)
            add(musicPath)
            add(audioBookPath)
            add(downloadPath)
        }

        viewModel.listDir(rootPath) { fileArray ->
            fileItems = fileArray

            val folderCounts = fileItems.filter {
                it.isDir == 1
            }

            fileDes.text = "${folderCounts.size}个子文件夹"

            for (innerPath in childFolders) {
                for (item in fileItems) {
                    if (item.path == innerPath) {
                        viewModel.listDir(innerPath) { dirList ->
                            item.children = dirList
                            folderAdapter.addData(item)
                        }
                    }
                }
            }
        }
    }
}
