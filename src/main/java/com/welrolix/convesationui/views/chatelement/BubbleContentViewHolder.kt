/*
 * Binds a stored chat element to a BubbleContentAdapter view. update records the element type,
 * lets the controller's UI provider customize the view for that type, then sets the text, the
 * status and, when timestamps are enabled, the time. Pressed links are forwarded to the element
 * controller as a user_action event carrying a link_clicked StatementAction. clear reverts the
 * provider customization for the type recorded by the last update before clearing the view.
 * Assigning a controller applies its default text and timestamp styles at once.
 */
package com.welrolix.convesationui.views.chatelement

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.structure.elements.OutgoingElementModel
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.convesationui.views.carousel.ElementControlledViewHolder
import com.welrolix.sdkcore.utils.HtmlSpanHandler
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.toSpanned
import app.chat.action.StatementAction
import app.resources.FileIconResources
import androidx.core.content.ContextCompat

/**
 *  View holder that binds chat elements to a [BubbleContentAdapter] view.
 *  */
open class BubbleContentViewHolder(protected var contentView: BubbleContentAdapter? = null): ElementControlledViewHolder {

    /**
     * Setting a non-null controller applies its text and timestamp styles to the current view
     * immediately; setting null applies nothing and keeps the existing styling.
     */
    override var elementController: UIElementController? = null
        set(value) {
            field = value
            value?.let { controller ->
                setDefaultStyle(controller)
            }
        }

    /**
     * Type of the last bound element; clear uses it to choose which provider reverts, and it is
     * null when nothing is bound.
     */
    private var dataType: Int? = null
    override val view: View?
        get() = contentView?.view

    /**
     * Type 1 goes to the outgoing provider and type 9 to the upload provider, both receiving the
     * element cast to OutgoingElementModel; every other type uses the incoming provider, and a
     * failed cast passes null instead of throwing.
     */
    private fun customize(elementType: Int, adapter: BubbleContentAdapter, element: StoredElement) {
        when (elementType) {
            1 -> elementController?.elementUIProvider?.outgoingUIProvider?.customize?.invoke(adapter, element as? OutgoingElementModel)
            9 -> elementController?.elementUIProvider?.uploadUIProvider?.customize?.invoke(adapter, element as? OutgoingElementModel)
            else -> elementController?.elementUIProvider?.incomingUIProvider?.customize?.invoke(adapter, element as? IncomingElementModel)
        }
    }

    private fun revertChanges(elementType: Int, adapter: BubbleContentAdapter) {
        when (elementType) {
            1 -> elementController?.elementUIProvider?.outgoingUIProvider?.revertChanges(adapter)
            9 -> elementController?.elementUIProvider?.uploadUIProvider?.revertChanges(adapter)
            else -> elementController?.elementUIProvider?.incomingUIProvider?.let{
                (adapter as? ReadmoreAdapter)?.let { readmoreAdapter ->
                    it.readmoreUIProvider.revertChanges(readmoreAdapter)
                }
                it.revertChanges(adapter)
            }
        }
    }

    /**
     * Does nothing when no view is attached.
     */
    protected fun setAvatarIcon(avatar: Drawable? = null) {
        contentView?.setAvatar(avatar)
    }

    private fun setDefaultStyle(elementController: UIElementController) {
        contentView?.setDefaultStyle(elementController.textStyleConfig, elementController.timestampStyle)
    }

    /**
     * With no earlier update, dataType is null, so only the view itself is cleared.
     */
    override fun clear() {
        super.clear()
        contentView?.let {
            dataType?.let { type -> revertChanges(type, it)}
            it.clear()
        }
        // Reset so that a second clear does not revert the customization again.
        dataType = null
    }

    /**
     * Creates a [Spanned] object that represents html tags as rich text.
     * Images are shown with the image placeholder drawable ([FileIconResources]).
     * In case the html conversion yields no text, the content is converted to plain spanned text.
     * @return [Spanned] HTML from [StoredElement] content.
     *
     * @see [HtmlSpanHandler]
     * */
    protected open fun prepareTextContent(data: StoredElement): Spanned {
        var content: String? = data.content
        // Outgoing content skips HTML parsing: nulling it makes the function fall through to the
        // plain conversion of the raw content.
        if (data.elementType() == ChatElement.OutgoingElement) {
            content = null
        }
        val spanned = content?.let {
            var spanned: Spanned? = HtmlSpanHandler.getSpannedHtmlWithImages(it, viewContext, viewContext?.let { context ->
                ContextCompat.getDrawable(context, FileIconResources.image_placeholder)
            })
            // A null or empty HTML result falls back to plain conversion of the same string.
            if (spanned.isNullOrEmpty()) {
                spanned = it.toSpanned()
            }
            spanned
        }

        // Reached for outgoing elements or when the content is null.
        return spanned ?: data.content.toSpanned()
    }

    override fun update(data: Any?): BubbleContentViewHolder {
        (data as? StoredElement)?.also { element ->
            dataType = element.elementType()
            // Without an attached view, update only records the type.
            contentView?.let { contentView ->


                customize(element.elementType(), contentView, element)

                val text: Spanned
                var status: String? = null

                when (element.status) {
                    -2 /* error status for error messages from history */ -> {

                        // Status -2 ignores the element content and shows a localized recovery
                        // error with a fixed fallback, plus a broken-element status label.
                        text = SpannableString( (contentView.viewContext.getStringResource("R.string.history_element_recovery_error")
                                ?: "x x\n @"))
                        status = contentView.viewContext.getStringResource("R.string.broken_element_status")?.toString()
                    }
                    else -> {
                        text = prepareTextContent(element)
                    }
                }

                // The callback captures this element, so each pressed url is reported against its
                // chatStatement.
                contentView.setText( text ) { url ->
                    elementController?.handleEvent("user_action",
                            StatementAction(element.chatStatement, "link_clicked", url))

                }

                // statusText stays null for every status other than -2.
                contentView.setStatus(element.status,  status)

                // The controller decides, defaulting to the global ChatFeatures flag; when the
                // result is false or there is no controller, the whole status bar is hidden.
                if (elementController?.isEnabled("TimestampDisplay", ChatFeatures.isEnabled("TimestampDisplay")) == true) {
                    // A timestamp of -1 skips setTime but leaves the status bar visible.
                    if (element.timestamp() != -1L)
                        contentView.setTime(element.timestamp())
                } else {
                    contentView.enableStatusbar(false)
                }
            }
        }

        // Returns itself; data that is not a StoredElement is ignored without error.
        return this
    }
}
