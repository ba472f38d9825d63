/*
 * Base view holder for chat bubbles whose content goes through an optional ElementContentAdapter.
 * The controller's default text and timestamp styles are applied when the holder is built and
 * again on every bind. Subclasses then call setBubbleText to push the text, time and status, and
 * setTextStyles to apply element-specific styles. When bubbleText is null, every one of these
 * calls does nothing.
 */
package com.welrolix.convesationui.viewholder.base

import android.view.View
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.getStringResource

abstract class BubbleViewHolder(itemView: View?, controller: UIElementController,
                            val bubbleText: ElementContentAdapter? = null): ElementViewHolder(itemView, controller) {

    init {
        setDefaultStyles(controller.textStyleConfig, controller.timestampStyle)
    }

    /**
     * Reapplies the controller defaults on each bind, so overrides should call super before
     * setting element-specific content or styles.
     */
    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        setDefaultStyles(controller.textStyleConfig, controller.timestampStyle)
    }

    protected open fun setBubbleText(text: CharSequence, chatElement: StoredElement) {
        bubbleText?.run {
            // Status -2 shows the recovery error string instead of the text passed in.
            this.text = if (chatElement.status == -2 /**Recovery Error*/) itemView.context.getText(R.string.history_element_recovery_error) else text
            // A timestamp of -1 skips the time update, but the status is still set.
            if (chatElement.timestamp() != -1L) {
                time = chatElement.timestamp()
            }
            setStatus(chatElement.status)
        }
    }

    protected open fun setDefaultStyles(styleConfig: TextStyleConfig, timestampStyle: TimestampStyle){
        bubbleText?.setDefaultStyle(styleConfig, timestampStyle)
    }

    protected open fun setTextStyles(styleConfig: TextStyleConfig, timestampStyle: TimestampStyle){
        bubbleText?.setStyle(styleConfig, timestampStyle)
    }
}
