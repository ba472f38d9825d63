/*
 * Shows a header row whose text is the element's timestamp, formatted by the controller's
 * datestamp formatter.
 */
package ui.viewholder

import android.view.View
import android.widget.TextView
import app.resources.ViewIds
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.viewholder.base.ElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.findOptionalIncSelf

class HeaderViewHolder(itemView: View?, controller: UIElementController): ElementViewHolder(itemView, controller) {

    /**
     * The header_text TextView is optional and may be itemView itself or a child. Without it, bind
     * does nothing and getText returns null.
     */
    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        itemView.findOptionalIncSelf<TextView>(ViewIds.header_text)?.run{
            text = controller.datestampFormatFactory.formatDate(element.timestamp())
        }
    }

    fun getText(): CharSequence? {
        return itemView.findOptionalIncSelf<TextView>(ViewIds.header_text)?.text
    }
}
