/*
 * ItemTouchHelper callback for drag-to-reorder on a MixAdapter: each move swaps the two entries in
 * the adapter's data, notifies the adapter and then reports both positions to the listener.
 */
package cn.seltatra.audiosharp.ui.process

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * 拖动排序：移动适配器里的数据（服务按这个顺序混合/拼接）
 */
class ItemMoveCallback(private val adapter: MixAdapter) : ItemTouchHelper.Callback() {

    /**
     * The default does nothing, so onMove can call it without a null check.
     */
    private var onItemMove: (Int, Int) -> Unit = { _, _ -> }

    fun setOnItemMoveListener(listener: (Int, Int) -> Unit) {
        onItemMove = listener
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Vertical drags only; swipe flags are 0, so onSwiped is not triggered.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        Collections.swap(adapter.data, from, to)
        adapter.notifyItemMoved(from, to)
        onItemMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
