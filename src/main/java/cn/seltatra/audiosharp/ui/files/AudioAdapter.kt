/*
 * Binds each FileItem to an item_audio row: name, size plus formatted date, a fixed audio icon
 * loaded through Glide, and a check icon shown only in check mode 1. Taps on the row card report
 * the row's adapter position to itemCallback, and the activity decides what follows.
 */
package cn.seltatra.audiosharp.ui.files

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.GlideHelper
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AudioAdapter(data : MutableList<FileItem>): BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_audio, data) {
    /**
     * Starts as a no-op until the activity assigns a handler.
     */
    var itemCallback: (Int) -> Unit = {}
    /**
     * Read only when rows are bound, so changing it affects rows bound afterwards.
     */
    private var checkMode = 0

    override fun convert(helper: BaseViewHolder, item: FileItem) {
        val textName = helper.getView<TextView>(R.id.textName)
        val textInfo = helper.getView<TextView>(R.id.textInfo)
        val imageIcon = helper.getView<ImageView>(R.id.imageIcon)

        val checkView = helper.getView<ImageView>(R.id.check_view)
        checkView.visibility = if (checkMode == 1 ) View.VISIBLE else View.GONE

        checkView.setImageResource( if (item.isSeleted == 1) R.drawable.ic_checked else R.drawable.ic_check)
        val requestManager = GlideHelper.getRequestManager(mContext)
        requestManager.load(R.drawable.ic_audio).into(imageIcon)

        textName.setText(item.name)
        // Size is printed as stored, then three spaces, then the millisecond date in TimeUtils'
        // default format.
        textInfo.setText("${item.size}   " + TimeUtils.millis2String(item.date))
        helper.getView<RelativeLayout>(R.id.itemCard).setOnClickListener { onCheckClick(helper, it) }

    }

    private fun onCheckClick(helper: BaseViewHolder, view: View) {
        // The position is read at click time, so it reflects inserts made after binding.
        itemCallback(helper.adapterPosition)
    }

    fun setCheckMode(mode: Int) {
        checkMode = mode
    }
}
