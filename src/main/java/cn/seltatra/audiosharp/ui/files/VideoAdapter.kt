package cn.seltatra.audiosharp.ui.files

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.GlideHelper
import cn.brivonix.playerlib.util.TimeUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.io.File

/**
 * Binds each FileItem to a fixed-size grid cell and passes item taps back as positions.
 */
class VideoAdapter(data: List<FileItem>, private val itemWidth: Int, private val itemHeight: Int) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.layout_video_item, data) {
    /**
     * The default is a no-op, so taps do nothing until the activity assigns a handler.
     */
    var itemCallback: (Int) -> Unit = {}

    private fun onItemClick(helper: BaseViewHolder){
        // The position is read when the tap happens, not when the row is bound, so it still
        // matches after items are appended.
        itemCallback(helper.adapterPosition)
    }

    override fun convert(helper: BaseViewHolder, item: FileItem) {
        // The layout params are set on every bind so that recycled cells keep the size the
        // activity computed.
        helper.getView<FrameLayout>(R.id.fl).layoutParams = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        val title = helper.getView<TextView>(R.id.title)
        val duration = helper.getView<TextView>(R.id.duration)
        title.text =item.name
        // The duration text is still formatted, but the next line hides it.
        duration.text = TimeUtil.formatTime(item.duration)
        duration.visibility = View.GONE
        val cover = helper.getView<ImageView>(R.id.cover)
        // Glide loads the cover straight from the local file path, so the thumbnail comes from the
        // video file itself.
        GlideHelper.getRequestManager(mContext).load(Uri.fromFile(File(item.path))).into(cover)
        helper.getView<RelativeLayout>(R.id.parent).setOnClickListener{ onItemClick(helper) }
    }


}
