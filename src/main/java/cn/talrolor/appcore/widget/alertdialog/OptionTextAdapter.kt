/*
 * Shows a list of strings as RecyclerView rows, one row per item, each inflated from the option
 * layout. Taps pass through clickWithInterval and report the row's position to itemClickListener.
 * The owner replaces that listener; the default does nothing.
 */
package cn.talrolor.appcore.widget.alertdialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.talrolor.appcore.R
import cn.talrolor.appcore.ext.clickWithInterval

class OptionTextAdapter(private var context: Context, private val items: List<String>) :
        androidx.recyclerview.widget.RecyclerView.Adapter<OptionTextAdapter.OptionViewHolder>() {
    var itemClickListener: ((Int) -> Unit) = {}

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val item = items[position]
        holder.textView?.text = item
        holder.itemView.clickWithInterval {
            // The position is captured when the row is bound, so it is the row's index in items at
            // that bind.
            itemClickListener.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_option_dialog, parent, false)
        return OptionViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class OptionViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable, so a layout without this id gives null and the bind step skips the text.
         */
        val textView = itemView.findViewById<TextView?>(R.id.optionText)
    }
}
