package ui.viewholder

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.convesationui.viewholder.base.BubbleViewHolder as BaseBubbleViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder

open class BubbleViewHolder(private val bubbleComponentHolder: ChatElementComponentHolder, uiElementController: UIElementController) : BaseBubbleViewHolder(
    bubbleComponentHolder.view, uiElementController, null) {

    /**
     * Set here so the component holder has the controller before the first bind.
     */
    init {
        bubbleComponentHolder.setElementController(uiElementController)
    }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        super.bind(element, position, lastUnremovablePosition)

        if (element is IncomingStatementElement){
            // Only the element at lastUnremovablePosition keeps its quick options. Every earlier
            // bubble loses them, and pending feedback ends if feedback is enabled but none was
            // given.
            if (position != lastUnremovablePosition) {
                element.clearQuickOptions()
                element.feedbackMeta?.run {
                    // only an enabled feedback that wasn't given yet stops pending
                    if (isEnabled && feedbackType == null) pendingFeedback = false
                }
            }
            // The component holder is updated only for IncomingStatementElement and StoredElement elements. Any other type only
            // gets the base bind.
            bubbleComponentHolder.update(element)
        }

        else if (element is StoredElement){
            bubbleComponentHolder.update(element)
        }
    }

    /**
     * Clears the holder's view.
     */
    override fun clear() {
        super.clear()
        bubbleComponentHolder.clear()
    }
}
