/*
 * Shows video files as a two-column grid of thumbnails and opens ExtractActivity for the one
 * tapped. On start it shows a spinner and calls VideoViewModel.refreshFiles. Batches posted to the
 * files LiveData are appended to VideoAdapter as they come, and the loaded LiveData marks the end
 * of loading. When loading ends, the spinner is hidden and either an empty-state text is shown or
 * the whole loaded list is copied into App.otherFileItems.
 */
package cn.seltatra.audiosharp.ui.files

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.talrolor.appcore.util.ScreenUtil
import cn.talrolor.appcore.widget.decoration.SpaceDecoration
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.ui.process.ExtractActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlin.properties.Delegates
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoActivity : BaseKVMActivity() {


    /**
     * Delegates.notNull throws if this is read before initData assigns it, so the observers and
     * the click callback depend on initData having run first.
     */
    var videoAdapter: VideoAdapter by Delegates.notNull()

    override fun getLayoutId() = R.layout.activity_video

    val viewModel: VideoViewModel by viewModel()
    /**
     * These getters call findViewById on every access rather than caching the view.
     */
    private val left_back: ImageView get() = findViewById(R.id.left_back)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val progressView: ProgressBar get() = findViewById(R.id.progressView)
    private val noData: TextView get() = findViewById(R.id.noData)


    override fun initData() {
        viewModel.initContext(this)
        val col = 2
        // For example, on a 1080 px screen where 10 dp is 30 px: (1080 - 30 * 3) / 2 = 495 px
        // wide, and the height passed below is (495 * 0.7).toInt() = 346 px.
        val itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dp2px(10f) * (col + 1)) / col
        recyclerView.layoutManager = GridLayoutManager(this, col)
        recyclerView.addItemDecoration(SpaceDecoration.create().apply {
            setIncludeEdge(false)
            setSpace(ScreenUtil.dp2px(10f))
            setColor(Color.TRANSPARENT)
        }.build())
        videoAdapter = VideoAdapter(ArrayList(), itemWidth, (itemWidth * 0.7).toInt())
        recyclerView.adapter = videoAdapter
        videoAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        // Only items of type TYPE_VIDEO open the extractor, always with index 0.
        videoAdapter.itemCallback = { index ->
            var item = videoAdapter.data[index]
            if(item != null && item.type == FileItem.TYPE_VIDEO){
                startActivity<ExtractActivity>(
                        "path" to item.path,
                        "index" to 0)
            }
        }
        loadVideos()
    }

    override fun setListeners() {
        left_back.setOnClickListener { view -> finishOnClick(view) }
    }

    override fun initViews() {
        viewModel.loaded.observe(this, Observer { integer -> onVideoListLoaded(integer) })
        viewModel.files.observe(this, Observer { items -> appendVideos(items)})
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    private fun loadVideos() {
        progressView.visibility = View.VISIBLE
        viewModel.refreshFiles()
    }


    /**
     * The empty check uses everything already appended to the adapter, because loaded fires after
     * the file batches.
     */
    private fun onVideoListLoaded(total: Int?) {
        progressView.visibility = View.GONE
        if (videoAdapter.data.size <= 0) {
            noData.visibility = View.VISIBLE
        } else {
            noData.visibility = View.GONE
            // Clearing first keeps App.otherFileItems from holding duplicates or items from an
            // earlier load.
            App.otherFileItems.clear()
            App.otherFileItems.addAll(videoAdapter.data)
        }
    }

    private fun appendVideos(items: List<FileItem>) {
        videoAdapter.addData(items)
    }

}
