/*
 * Binds a chat element's text into a bubble, turning its trimmed content into spanned HTML before
 * handing it to the base bubble holder.
 */
package ui.viewholder

import android.view.View
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.viewholder.base.BubbleViewHolder as BaseBubbleViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.HtmlSpanHandler

/**
 * The default bubbleText looks up the view id given by the controller's override factory. If that
 * view is missing or is not an ElementContentAdapter, the base class receives null.
 */
class BubbleTextViewHolder @JvmOverloads constructor(itemView: View,
                           controller: UIElementController,
                           bubbleText: ElementContentAdapter? = itemView.findViewById<View>(controller.elementUIProvider.systemUIProvider.overrideFactory.info().innerActiveViewId) as? ElementContentAdapter
): BaseBubbleViewHolder(itemView, controller, bubbleText) {

    /**
     * When getSpannedHtml returns null, the invalid-response replacement is shown instead.
     */
    private fun prepareContent(element: ChatElement): CharSequence {
        return element.content.trim().let {
            HtmlSpanHandler.getSpannedHtml(it)
        } ?: getInvalidResponseReplacement()
    }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        super.bind(element, position, lastUnremovablePosition)
        // Any element that isn't a StoredElement throws ClassCastException here.
        setBubbleText(prepareContent(element), element as StoredElement)
    }

}
