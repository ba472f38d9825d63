/*
 * Shows an options element's choices through an OptionsAdapter that it creates on the first bind
 * with options and reuses afterwards.
 */
package ui.viewholder

import com.welrolix.convesationui.adapter.OptionsAdapter
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.OptionsElement
import com.welrolix.convesationui.viewholder.base.ElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter

open class OptionsViewHolder(var optionsView: ChatElementOptionsAdapter?, controller: UIElementController)
    : ElementViewHolder(optionsView?.view, controller) {


    /**
     * The setter hands any non-null adapter to optionsView; assigning null leaves the view's
     * adapter as it was.
     */
    var optionsAdapter: OptionsAdapter? = null
        set(value) {
            field = value
            if (field != null) optionsView?.setOptionsAdapter(field!!)
        }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
       (element as? OptionsElement)?.run {
           // Null or empty options clear the items of an existing adapter; before an adapter
           // exists, nothing happens.
           if (options.isNullOrEmpty()){
               optionsAdapter?.setItems(null)
           } else if (optionsAdapter == null){
               // The first non-empty options create the adapter, and the setter attaches it to the
               // view.
               optionsAdapter = OptionsAdapter(
                   options,
                   statementResponse,
                   controller.elementUIProvider.incomingUIProvider
                       .quickOptionsUIProvider,
                   controller
               )
           }else {
               optionsAdapter?.setItems(options)
           }
       }


    }

    /**
     * Only optionsView is cleared; optionsAdapter is kept for the next bind.
     */
    override fun clear() {
        optionsView?.clear()
    }

}
