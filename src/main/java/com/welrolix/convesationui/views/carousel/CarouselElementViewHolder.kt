/*
 * Binds a carousel element to a CarouselItemsAdapter and turns taps inside it into user_action
 * events on the element controller. update fills the adapter and attaches both listeners, and
 * clear empties it and lets the carousel UI provider undo what its customize hook changed.
 */
package com.welrolix.convesationui.views.carousel

import android.view.View
import app.chat.action.StatementAction
import com.welrolix.convesationui.structure.elements.CarouselElement
import com.welrolix.convesationui.structure.elements.CarouselElementModel
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

open class CarouselElementViewHolder(private val itemsView: CarouselItemsAdapter? = null) : ElementControlledViewHolder {

    override var elementController: UIElementController? = null

    override fun clear() {
        itemsView?.run {
            clear()
            // Undoes what the provider's customize hook applied in update, after the adapter has
            // been emptied.
            elementController?.elementUIProvider?.incomingUIProvider?.carouselUIProvider?.revertChanges(this)
        }
    }

    override val view: View? get() = itemsView?.view

    fun setItemsOptionActionListener(listener: OptionActionListener?) {
        view?.run {
            (this as? CarouselItemsAdapter)?.setOptionActionListener(listener)
        }
    }

    /**
     * Data that is not a CarouselElement, null included, leaves the adapter untouched, and the
     * holder is returned either way.
     */
    override fun update(data: Any?): CarouselElementViewHolder {

        val element: CarouselElement? = data as? CarouselElement

        element?.apply {
            itemsView?.apply {

                // The hook gets null as the model when the element is not also a
                // CarouselElementModel.
                elementController?.elementUIProvider?.incomingUIProvider?.carouselUIProvider?.customize?.invoke(itemsView, (data as? CarouselElementModel))

                setData(items, articleId)
                setOptionActionListener(object : OptionActionListener {
                    override fun onSelected(option: StatementOption, position: Int){

                        // Option taps are reported as option_selection with the chosen option, and
                        // image taps below as link_clicked with the link.
                        elementController?.handleEvent("user_action", StatementAction(chatStatement, "option_selection", option))
                    }
                })

                setItemActionListener(object : ItemListener {
                    override fun onImageClicked(url: String) {
                        elementController?.handleEvent("user_action", StatementAction((data as CarouselElement).chatStatement, "link_clicked", url))
                    }
                })

                view.invalidate()
            }
        }

        return this
    }
}
