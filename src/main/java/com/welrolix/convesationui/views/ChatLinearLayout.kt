/*
 * LinearLayout that places chat component views by the adapter's positionInChat: the top, the
 * bottom, or just above the input view. A component without a view is skipped. A component that
 * isn't a PortableCmpAdapter, or that has any other position, is appended at the end.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.convesationui.views.autocomplete.ChatInputViewProvider

internal class ChatLinearLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {
    
    fun addCmpView(adapter: ChatComponent<*>){
        adapter.getView()?.let {
            val position = (adapter as? PortableCmpAdapter<*>)?.positionInChat
            when (position) {
                // at the bottom
                3 -> {
                    addView(it, childCount)
                }
                // at the top
                0 -> {
                    addView(it, 0)
                }
                // right above the input view
                2 -> {
                    // Scans back from the last child for the input view. Inserting at its index
                    // pushes the input down, so [list, input] becomes [list, new, input]. With no
                    // input view, the view is appended.
                    val inputIndex = this.childCount - 1
                    var index = inputIndex
                    while(index >= 0 && getChildAt(index) !is ChatInputViewProvider) index --

                    if (index >= 0) {
                        addView(it, index)
                    } else {
                        addView(it)
                    }
                }
                else -> addView(it)
            }
        }
    }
}
