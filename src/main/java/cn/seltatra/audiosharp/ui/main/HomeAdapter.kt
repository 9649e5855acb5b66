/*
 * Binds IconBtn entries into square cards whose width the caller fixes. Each icon is loaded
 * through GlideHelper, and a tap on a card is passed on as its adapter position to a listener set
 * from outside.
 */
package cn.seltatra.audiosharp.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.GlideHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HomeAdapter(data: MutableList<IconBtn>, private val itemWidth: Int): BaseQuickAdapter<IconBtn, BaseViewHolder>(R.layout.item_home_icon, data) {

    private fun handleItemClick(helper: BaseViewHolder, view: View) {
        // adapterPosition is read when the tap happens rather than when the row was bound, so the
        // index reflects the item's current place.
        itemClickListener.invoke(helper.adapterPosition)
    }

    override fun convert(helper: BaseViewHolder, item: IconBtn) {
        val cardView = helper.getView<RelativeLayout>(R.id.cardView)
        // Width and height both use itemWidth, so every card is square.
        cardView.layoutParams = RelativeLayout.LayoutParams(itemWidth, itemWidth)
        // Only positions 0 to 5 get their own background drawable; this block sets none for later
        // positions.
        when(helper.adapterPosition) {
            0 -> cardView.setBackgroundResource(R.drawable.home_card_bg0)
            1 -> cardView.setBackgroundResource(R.drawable.home_card_bg1)
            2 -> cardView.setBackgroundResource(R.drawable.home_card_bg2)
            3 -> cardView.setBackgroundResource(R.drawable.home_card_bg3)
            4 -> cardView.setBackgroundResource(R.drawable.home_card_bg4)
            5 -> cardView.setBackgroundResource(R.drawable.home_card_bg5)
        }

        GlideHelper.getRequestManager(mContext)
            .load(item.icon)
            .centerCrop()
            .into(helper.getView<ImageView>(R.id.icon))
        helper.setText(R.id.text, item.name)

        helper.itemView.setOnClickListener {
            handleItemClick(helper, it)
        }
    }

    /**
     * Defaults to a no-op, so taps do nothing until setItemClickListener is called.
     */
    private var itemClickListener: (Int) -> Unit = {}

    fun setItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }
}
