package ui.viewholder

import com.welrolix.convesationui.structure.elements.b
import com.welrolix.convesationui.structure.elements.d
import com.welrolix.convesationui.structure.elements.j_2
import com.welrolix.convesationui.viewholder.base.a
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder

open class BubbleViewHolder(private val bubbleComponentHolder: ChatElementComponentHolder, uiElementController: UIElementController) : a(
    bubbleComponentHolder.getView(), uiElementController, null) {

    /**
     * Set here so the component holder has the controller before the first bind.
     */
    init {
        bubbleComponentHolder.elementController = uiElementController
    }

    override fun bind(element: b, position: Int, lastUnremovablePosition: Int) {
        super.bind(element, position, lastUnremovablePosition)

        if (element is j_2){
            // Only the element at lastUnremovablePosition keeps its quick options. Every earlier
            // bubble loses them, and pending feedback ends if feedback is enabled but none was
            // given.
            if (position != lastUnremovablePosition) {
                element.clearQuickOptions()
                element.getFeedbackMeta()?.run {
                    // only an enabled feedback that wasn't given yet stops pending
                    if (isEnabled && feedbackType == null) pendingFeedback = false
                }
            }
            // The component holder is updated only for j_2 and d elements. Any other type only
            // gets the base bind.
            bubbleComponentHolder.update(element)
        }

        else if (element is d){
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
