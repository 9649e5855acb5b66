/*
 * Binds QualityBean items into fixed-size rows and keeps one row selected. Each bind sizes the row
 * to itemWidth by 56dp with a 10dp bottom gap, writes the bean's summary text, and styles it as
 * checked when its adapter position matches the stored one. A click stores the new position,
 * reports it through itemCallback, then rebinds all rows.
 */
package cn.seltatra.audiosharp.ui.process

import android.widget.RelativeLayout
import android.widget.TextView

import cn.talrolor.appcore.util.ScreenUtil
import cn.seltatra.audiosharp.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QualityAdapter (
    private val itemWidth: Int,
    data: List<QualityBean>
) : BaseQuickAdapter<QualityBean, BaseViewHolder>(R.layout.item_quality, data) {
    /**
     * Index of the selected row; starting at 0 highlights the first row before any click.
     */
    private var position: Int = 0
    var itemCallback: (Int) -> Unit = {}


    override fun convert(helper: BaseViewHolder, item: QualityBean) {
        val mRelativeLayout = helper.getView<RelativeLayout>(R.id.item_layout)

        val layoutParams = RelativeLayout.LayoutParams(itemWidth, ScreenUtil.dp2px(56F))

        layoutParams.bottomMargin = ScreenUtil.dp2px(10F)
        mRelativeLayout.layoutParams = layoutParams

        val mNameText = helper.getView<TextView>(R.id.item_text)

        mNameText.text =
            item.name + " | " + item.sampling + " " + item.rate + " " + item.soundtrack

        if (position == helper.adapterPosition) {
            mNameText.setTextColor(mContext.getColor(R.color.colorPrimary))
            mRelativeLayout.setBackgroundResource(R.drawable.bg_quality_checked)
        } else {
            mNameText.setTextColor(mContext.getColor(R.color.black))
            mRelativeLayout.setBackgroundResource(R.drawable.bg_quality_normal)
        }

        mRelativeLayout.setOnClickListener {
            position = helper.adapterPosition
            itemCallback(helper.adapterPosition)
            // A full refresh also restyles the previously checked row, so only one row stays
            // highlighted.
            notifyDataSetChanged()
        }

    }
}
