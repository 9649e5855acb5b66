/*
 * Renders each MixBean as a fixed-width row 56dp tall. Its single text line shows the name,
 * duration and size separated by three spaces. The row width comes from the constructor, and
 * MixActivity passes the screen width less 20dp. A click rebinds every row.
 */
package cn.seltatra.audiosharp.ui.process

import android.widget.RelativeLayout
import cn.talrolor.appcore.util.ScreenUtil
import cn.seltatra.audiosharp.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MixAdapter(private val width: Int, data: MutableList<MixBean>) :
    BaseQuickAdapter<MixBean, BaseViewHolder>(R.layout.item_mix, data) {

    private var itemCallback = { p: Int -> }

    override fun convert(helper: BaseViewHolder, item: MixBean) {
        with(helper.getView<RelativeLayout>(R.id.container)) {
            // Layout params are replaced on every bind, so the item layout's own width and height
            // are overridden.
            layoutParams = RelativeLayout.LayoutParams(
                this@MixAdapter.width,
                ScreenUtil.dp2px(56f)
            ).apply {
                bottomMargin = ScreenUtil.dp2px(10f)
            }

            // 文件相关信息
            helper.setText(R.id.info, item.name + "   " + item.duration + "   " + item.size)

            setOnClickListener {
                itemCallback(helper.adapterPosition)
                notifyDataSetChanged()
            }
        }
    }

}
