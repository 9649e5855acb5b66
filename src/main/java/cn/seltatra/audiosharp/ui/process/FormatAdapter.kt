/*
 * Shows each string as a fixed-width row 28dp tall, and one row at a time is highlighted as
 * selected. The highlighted row is the one at `selectedPosition`. A click stores the clicked
 * position, passes it to `itemCallback` and then rebinds every row, so the old and new highlights
 * both repaint.
 */
package cn.seltatra.audiosharp.ui.process

import android.widget.RelativeLayout
import android.widget.TextView
import cn.talrolor.appcore.util.ScreenUtil
import cn.seltatra.audiosharp.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FormatAdapter(private val width: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_format, data) {

    /**
     * Defaults to a no-op, so clicks before a caller assigns it only move the highlight.
     */
    var itemCallback = { p: Int -> }
    /**
     * Starts at 0, so the first row is highlighted before any click; it is not checked against the
     * data size.
     */
    var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: String) {
        with(helper.getView<RelativeLayout>(R.id.container)) {
            layoutParams = RelativeLayout.LayoutParams(
                this@FormatAdapter.width,
                ScreenUtil.dp2px(28f)
            ).apply {
                bottomMargin = ScreenUtil.dp2px(10f)
            }

            val nameView = helper.getView<TextView>(R.id.name)
            nameView.text = item

            // Both branches set the text colour along with the background, so a recycled row never
            // keeps the colour of its previous state.
            setBackgroundResource(if (selectedPosition == helper.adapterPosition) {
                nameView.setTextColor(mContext.getColor(R.color.white))
                R.drawable.bg_corner_bl_cyan
            } else {
                nameView.setTextColor(mContext.getColor(R.color.gray_15))
                R.drawable.bg_corner_bl_gray
            })

            setOnClickListener {
                selectedPosition = helper.adapterPosition
                itemCallback(helper.adapterPosition)
                notifyDataSetChanged()
            }
        }
    }

}
