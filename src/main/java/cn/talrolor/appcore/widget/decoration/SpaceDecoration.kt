/*
 * ItemDecoration giving grid items even spacing and optionally painting the gaps. getItemOffsets
 * splits the space across spans and rows, then maps it to left/right or top/bottom by orientation;
 * onDraw fills the ring between each child and its decorated bounds. Instances come only from the
 * Builder returned by create().
 */
package cn.talrolor.appcore.widget.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格条目间距；设置了颜色时用该颜色填充间隙
 */
class SpaceDecoration private constructor(
    private val space: Int,
    private val includeEdge: Boolean,
    private val orientation: Int,
    color: Int?
) : RecyclerView.ItemDecoration() {

    private val paint: Paint? = color?.let { Paint().apply { this.color = it } }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val layoutManager = parent.layoutManager
        // Non-grid layouts count as one span, so every item sits in span 0 and only position 0 is
        // on the first line.
        val spanCount = (layoutManager as? GridLayoutManager)?.spanCount ?: 1
        // 以布局管理器的实际方向为准
        val vertical = ((layoutManager as? LinearLayoutManager)?.orientation ?: orientation) == RecyclerView.VERTICAL
        val span = position % spanCount
        val firstLine = position < spanCount

        // 沿跨度方向的两侧间距（start/end）和沿滚动方向的前后间距（before/after）
        val start: Int
        val end: Int
        var before = 0
        var after = 0
        if (includeEdge) {
            // Space 12, 3 spans: start/end are 12/4, 8/8, 4/12, so both outer edges get 12 and
            // each inner gap 4+8=12.
            start = space - span * space / spanCount
            end = (span + 1) * space / spanCount
            if (firstLine) before = space
            // Every row gets space after it and the first row also before, so rows are separated
            // by exactly space.
            after = space
        } else {
            // Same case without edges: 0/8, 4/4, 8/0, so outer edges get 0 and inner gaps 8+4=12.
            start = span * space / spanCount
            end = space - (span + 1) * space / spanCount
            if (!firstLine) before = space
        }
        if (vertical) {
            outRect.set(start, before, end, after)
        } else {
            // Horizontal layouts swap axes: spans run top to bottom and rows left to right.
            outRect.set(before, start, after, end)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a color nothing is drawn and the gaps show the background.
        val paint = paint ?: return
        val bounds = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Bounds include offsets and margins, so the four strips cover the area around the
            // child.
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val left = child.left.toFloat()
            val top = child.top.toFloat()
            val right = child.right.toFloat()
            val bottom = child.bottom.toFloat()
            c.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), top, paint)
            c.drawRect(bounds.left.toFloat(), bottom, bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
            c.drawRect(bounds.left.toFloat(), top, left, bottom, paint)
            c.drawRect(right, top, bounds.right.toFloat(), bottom, paint)
        }
    }

    class Builder {
        private var includeEdge = false
        private var space = 0
        private var orientation = RecyclerView.VERTICAL
        private var color: Int? = null

        fun setIncludeEdge(includeEdge: Boolean) = apply { this.includeEdge = includeEdge }

        fun setSpace(space: Int) = apply { this.space = space }

        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }

        fun setColor(color: Int) = apply { this.color = color }

        fun build(): RecyclerView.ItemDecoration {
            return SpaceDecoration(space, includeEdge, orientation, color)
        }
    }

    companion object {
        @JvmStatic
        fun create(): Builder {
            return Builder()
        }
    }
}
