/*
 * Binds FileItem rows that show the name, a formatted date and the raw size beside a fixed music
 * icon. Row taps are reported as adapter positions to a listener set from outside.
 */
package cn.seltatra.audiosharp.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.GlideHelper
import cn.seltatra.audiosharp.ui.files.FileItem
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ListAdapter(data: MutableList<FileItem>): BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_file, data) {

    private fun handleItemClick(helper: BaseViewHolder, view: View) {
        itemClickListener.invoke(helper.adapterPosition)
    }

    override fun convert(helper: BaseViewHolder, item: FileItem) {
        val name = helper.getView<TextView>(R.id.name)
        val date = helper.getView<TextView>(R.id.date)
        val size = helper.getView<TextView>(R.id.size)
        val icon = helper.getView<ImageView>(R.id.icon)
        GlideHelper.getRequestManager(mContext).load(R.mipmap.icon_file_music).into(icon)
        name.text = item.name
        // item.date is treated as epoch milliseconds and formatted with TimeUtils' default
        // pattern.
        date.text = TimeUtils.millis2String(item.date).toString()
        // Size is shown as the bare number, with no unit conversion.
        size.text = item.size.toString()

        // Taps are caught on the layout view rather than itemView. The listener is a no-op until
        // setItemClickListener is called.
        helper.getView<RelativeLayout>(R.id.layout).setOnClickListener {
            handleItemClick(helper, it)
        }
    }

    private var itemClickListener: (Int) -> Unit = {}

    fun setItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }
}
