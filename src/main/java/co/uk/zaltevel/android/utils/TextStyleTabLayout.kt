/*
 * A TabLayout that registers TextStyleTabListener for tab selection when it is built.
 * styleUnselectedTabs finds the text views that show each unselected tab's title and gives them
 * the TabInactive text appearance.
 */
package co.uk.zaltevel.android.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import co.uk.zaltevel.android.R
import com.google.android.material.tabs.TabLayout

class TextStyleTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : TabLayout(context, attrs, defStyle) {

    init {
        addOnTabSelectedListener(TextStyleTabListener)
    }

    /**
     * Applies the inactive text appearance to the text of every tab except the selected one.
     */
    fun styleUnselectedTabs() {
        // This list is shared across tabs and never cleared, so each pass restyles the matches
        // from every earlier tab as well as the current one.
        val foundViews = arrayListOf<View>()
        (0 until tabCount)
            .filter { i -> i != selectedTabPosition }
            .mapNotNull { i -> getTabAt(i) }
            .forEach { tab ->
                tab.view.findViewsWithText(foundViews, tab.text, View.FIND_VIEWS_WITH_TEXT)
                foundViews
                    .filterIsInstance<TextView>()
                    .forEach { textView ->
                        TextViewCompat.setTextAppearance(textView, R.style.TabInactive)
                    }
            }
    }
}
