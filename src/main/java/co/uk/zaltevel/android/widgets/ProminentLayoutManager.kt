/*
 * A horizontal LinearLayoutManager that sizes the list to its tallest item and shrinks and fades
 * items by their distance from the horizontal centre. onMeasure measures every adapter item with
 * unbounded height, records the largest height in maxChildHeight, and passes it on as an exact
 * height; getMinimumHeight reports the same value. After each completed layout and each horizontal
 * scroll, applyScaleToChildren recomputes the scale, alpha and translation of every attached
 * child.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ProminentLayoutManager(
    context: Context,
    private val minScaleDistanceFactor: Float = 1.5f,
    private val modifier: Float = 0.2f,
) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
    private var maxChildHeight: Int = 0

    /**
     * Returns 0 until the first measure pass.
     */
    override fun getMinimumHeight(): Int {
        return maxChildHeight
    }

    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int
    ) {
        maxChildHeight = 0
        // An IndexOutOfBoundsException from getViewForPosition ends the loop, keeping the largest
        // height found so far.
        try {
            // Binds and measures every item, not just the visible ones, so the cost grows with
            // itemCount.
            for (i in 0 until itemCount) {
                val view = recycler.getViewForPosition(i)
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(widthSpec, heightMeasureSpec)
                val height = view.measuredHeight
                if (height > maxChildHeight) {
                    maxChildHeight = height
                }
                recycler.recycleView(view)
            }
        } catch (ignored: IndexOutOfBoundsException) {
        }
        // if maxChildHeight > 0 take the max of all children and force the measurement height of
        // all items, otherwise let children control the height.
        super.onMeasure(
            recycler,
            state,
            widthSpec,
            if (maxChildHeight > 0) View.MeasureSpec.makeMeasureSpec(
                maxChildHeight,
                View.MeasureSpec.EXACTLY
            ) else heightSpec
        )
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        // Skips scaling if the orientation has been changed away from horizontal.
        if (this.orientation == RecyclerView.HORIZONTAL) {
            applyScaleToChildren()
        }

        return scrolled
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        applyScaleToChildren()
    }

    private fun applyScaleToChildren() {
        val vCenter = width / 2f
        val scaleDistance = vCenter * minScaleDistanceFactor

        for (i in 0 until childCount) {
            val child = getChildAt(i)!!
            val childVCenter = (child.left + child.right) / 2f
            // Runs from 0 at the centre to 1 at scaleDistance or beyond. With a width of 1000
            // (centre 500, scaleDistance 750), a child centred at 875 gives 0.5, a scale of 1 -
            // 0.5 * 0.2 = 0.9, and alpha 0.9. With the defaults, scale never drops below 0.8.
            val relativeDistance =
                ((abs(childVCenter - vCenter)) / scaleDistance).coerceAtMost(1f)
            val scale = 1 - (relativeDistance * modifier)
            // Shrinking about the child's centre leaves a gap of width * (1 - scale) / 2 on each
            // side, and shifting toward the centre closes the gap on that side; a 300-wide child
            // at scale 0.9 on the right moves -15.
            val sign = if (childVCenter > vCenter) -1 else 1
            child.translationX = sign * (child.width * (1 - scale)) / 2
            child.alpha = scale
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }
}
