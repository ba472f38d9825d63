/*
 * Base for element view holders, giving subclasses the shared controller and a fallback text for
 * invalid responses; the custom_no_answer_text lookup uses the your_query string as its default.
 */
package com.welrolix.convesationui.viewholder.base

import android.text.SpannableString
import android.view.View
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.getStringResource

abstract class ElementViewHolder(itemView: View?, protected val controller: UIElementController): BaseComponentViewHolder(itemView) {

    /**
     * Implementations fill the holder from element; BubbleViewHolder's override only reapplies the
     * default styles.
     */
    abstract fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int)

    // An empty custom text falls back to the error response text
    protected fun getInvalidResponseReplacement(): SpannableString = SpannableString(
        controller.provide(
            "custom_no_answer_text",
            itemView.context.getText(R.string.your_query)?.toString() ?: ""
        )?.takeIf { it.isNotEmpty() } ?: itemView.context.getText(R.string.error_response)?.toString() ?: ""
    )
}
