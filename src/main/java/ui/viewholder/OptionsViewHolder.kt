package ui.viewholder

import com.welrolix.convesationui.adapter.f
import com.welrolix.convesationui.structure.elements.b
import com.welrolix.convesationui.structure.elements.k_2
import com.welrolix.convesationui.viewholder.base.c
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter

open class OptionsViewHolder(var optionsView: ChatElementOptionsAdapter?, controller: UIElementController)
    : c(optionsView?.getView(), controller) {


    /**
     * Each non-null adapter is passed to optionsView. Setting null keeps whatever adapter the view
     * already has.
     */
    var optionsAdapter: f? = null
        set(value) {
            field = value
            if (field != null) optionsView?.setOptionsAdapter(field!!)
        }

    override fun bind(element: b, position: Int, lastUnremovablePosition: Int) {
       (element as? k_2)?.run {
           // Null or empty options clear an existing adapter's items and never create a new
           // adapter.
           if (options.isNullOrEmpty()){
               optionsAdapter?.setItems(null)
           } else if (optionsAdapter == null){
               // The first bind with options builds the adapter. Later binds reuse it through
               // setItems.
               optionsAdapter = f(
                   options,
                   statementResponse,
                   controller.getElementUIProvider().getIncomingUIProvider()
                       .getQuickOptionsUIProvider(),
                   controller
               )
           }else {
               optionsAdapter?.setItems(options)
           }
       }


    }

    override fun clear() {
        optionsView?.clear()
    }

}
