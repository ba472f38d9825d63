package ui.viewholder

import android.view.View
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.elements.b
import com.welrolix.convesationui.structure.elements.d
import com.welrolix.convesationui.viewholder.base.a
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.p_2

/**
 * By default this is the view with the override factory's innerActiveViewId. It is null when that
 * view is missing or isn't an ElementContentAdapter.
 */
class BubbleTextViewHolder @JvmOverloads constructor(itemView: View,
                           controller: UIElementController,
                           bubbleText: ElementContentAdapter? = itemView.findViewById<View>(controller.elementUIProvider.systemUIProvider.overrideFactory.info().innerActiveViewId) as? ElementContentAdapter
): a(itemView, controller, bubbleText) {

    private fun prepareContent(element: b): CharSequence {
        // The content is trimmed before the HTML is parsed. When getSpannedHtml returns null,
        // invalidResponseReplacement is shown.
        return element.getContent().trim().let {
            p_2.getSpannedHtml(it)
        } ?: invalidResponseReplacement
    }

    override fun bind(element: b, position: Int, lastUnremovablePosition: Int) {
        super.bind(element, position, lastUnremovablePosition)
        // Any element that isn't a d throws ClassCastException here.
        setBubbleText(prepareContent(element), element as d)
    }

}
