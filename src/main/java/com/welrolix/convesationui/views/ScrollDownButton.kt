/*
 * Drives a scroll-to-bottom button from a list's scroll events. The button fades out when the
 * list's last visible position comes within getDelta() of the item count, fades back in once the
 * list is scrolled further up, and hides after a click. The view's isEnabled flag serves as the
 * shown or hidden state. It is flipped before each animation starts, so repeated scroll callbacks
 * do not restart the animation, and setVisibility sets the final alpha and clickability when the
 * animation ends.
 */
package com.welrolix.convesationui.views

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.welrolix.convesationui.R
import com.welrolix.convesationui.abstractViewsAndListeners.ScrollListener
import com.welrolix.convesationui.abstractViewsAndListeners.ScrollableView
import com.welrolix.sdkcore.utils.weakRef

class ScrollDownButton(val view: View, linearLayoutManager: LinearLayoutManager, scrollable: ScrollableView) : ScrollListener(scrollable) {

    /**
     * Held weakly; once the layout manager is gone, onScrolled gets -1 and returns without
     * changing the button.
     */
    private val linearLayoutManager = weakRef(linearLayoutManager)

    private var previousFirstItem = 0

    init {
        view.setOnClickListener {
            onButtonClicked()
            hideScrollDownButton()
        }
        view.setBackgroundResource(R.drawable.scrolldown_icon)
        // Starts hidden and disabled, so the first scroll away from the end can show it.
        setVisibility(View.INVISIBLE)
    }

    private fun hideScrollDownButton() {
        if (view.isEnabled) {
            view.alpha
            view.isEnabled = false
            view.animate().setInterpolator(AccelerateInterpolator()).alpha(0.0f).setDuration(200)
                .withEndAction { this.setVisibility(View.INVISIBLE) }
        }
    }

    private fun showScrollDownButton() {
        if (!view.isEnabled) {
            view.alpha
            view.isEnabled = true
            view.animate().setInterpolator(AccelerateDecelerateInterpolator()).alpha(1.0f)
                .setStartDelay(60).setDuration(250).withEndAction { this.setVisibility(View.VISIBLE) }
        }
    }

    override fun setVisibility(state: Int) {
        // Any state other than VISIBLE hides the button and makes it unclickable.
        if (state == View.VISIBLE) {
            view.alpha = 1.0f
            view.isEnabled = true
            view.isClickable = true
        } else {
            view.alpha = 0.0f
            view.isEnabled = false
            view.isClickable = false
            view.performAccessibilityAction(128, null)
        }
    }

    override fun onScrolled(scrollableView: View, x: Int, y: Int) {
        val firstVisibleItem = linearLayoutManager.get()?.findLastVisibleItemPosition() ?: -1
        if (firstVisibleItem != -1) {
            // Example: with 50 items and a delta of 3 the range is 47..50, so a last visible
            // position of 48 hides an enabled button and 40 shows a disabled one.
            val range = (linearLayoutManager.get()?.itemCount ?: 0).let {
                it - getDelta()..it
            }
            if (view.isEnabled && firstVisibleItem in range) {
                hideScrollDownButton()
            } else if (!view.isEnabled && firstVisibleItem < range.first) {
                showScrollDownButton()
            } else return
            previousFirstItem = firstVisibleItem
        } else return
    }
}
