/*
 * Binds each FileItem to a folder row showing an icon, its name and, for directories,
 * children.size. Row taps are forwarded to itemCallback with the row's position.
 */
package cn.seltatra.audiosharp.ui.files

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.GlideHelper

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FolderAdapter(data: List<FileItem>): BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_folder, data) {

    /**
     * Defaults to a no-op, so taps do nothing until the activity assigns a handler.
     */
    var itemCallback: (pos: Int) -> Unit = {}

    override fun convert(helper: BaseViewHolder, item: FileItem) {

        val tvTitle = helper.getView<TextView>(R.id.tvTitle)
        val tvSubTitle = helper.getView<TextView>(R.id.tvSubTitle)
        val image = helper.getView<ImageView>(R.id.icon)

        GlideHelper.getRequestManager(mContext).load(R.mipmap.ic_folder).into(image)

        tvTitle.text = item.name
        if (item.isDir == 1) {
            tvSubTitle.text = "${item.children.size}个子文件夹"
        } else {
            tvSubTitle.text = ""
        }

        val container = helper.getView<RelativeLayout>(R.id.relativeLayout)
        // The position is read at tap time, not bind time, so it reflects items inserted later.
        container.setOnClickListener { itemCallback.invoke(helper.adapterPosition) }
    }
}
