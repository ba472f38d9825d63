/*
 * A bubble holder that adds read-more truncation and option buttons to the base bubble content.
 * When text is prepared, the controller supplies a length threshold. Longer non-live text is cut
 * and given a read-more action, and other text gets the action turned off. Each update runs the
 * base update, then rebuilds options for statement elements, then passes the read-more UI provider
 * to the content view. The built options view is kept in inlineOptions so the next rebuild or
 * clear can tear it down.
 */
package com.welrolix.convesationui.views.chatelement

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import app.chat.action.StatementAction
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.OptionsContainerView
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

open class ExtendedBubbleHolder(contentView: BubbleContentAdapter? = null) : BubbleContentViewHolder(contentView){

    private var inlineOptions: OptionsContainerView? = null

    override fun prepareTextContent(data: StoredElement): Spanned {

        val text = super.prepareTextContent(data)
        // With no controller the threshold is -1, which turns truncation off.
        val readmoreThreshold = elementController?.getReadmoreThreshold(text.length) ?: -1

        // Non-live content longer than the threshold is truncated and gets a "read more" action
        if (readmoreThreshold > 0 && !data.scope.isLive) {
            // Example: a threshold of 120 on 300 characters of text keeps the first 120 and adds
            // "...", giving 123 characters. Tapping read-more then sends a user_action with
            // "open_article".
            return SpannableStringBuilder(TextUtils.concat(text.subSequence(0, readmoreThreshold))).append("...").also {
                (contentView as? ExtendedBubbleContentAdapter)?.enableReadmore(true){
                    elementController?.handleEvent("user_action", StatementAction(data.chatStatement, "open_article"))
                }
            }
        } else (contentView as? ExtendedBubbleContentAdapter)?.enableReadmore(false, null)

        return  text
    }

    override fun update(data: Any?): ExtendedBubbleHolder {
        super.update(data)
        // Non-statement data still reaches updateReadmore; the model passed is null unless the
        // data is an IncomingElementModel.
        data?.also {
            (data as? IncomingStatementElement)?.also {
                updateOptions(it)
            }
            (contentView as? ExtendedBubbleContentAdapter)?.updateReadmore(elementController?.elementUIProvider?.incomingUIProvider?.readmoreUIProvider, data as? IncomingElementModel)
        }
        return this
    }

    override fun clear() {
        super.clear()
        inlineOptions?.clear()

        contentView?.clear()
    }

    private fun updateOptions(chatElement: IncomingStatementElement){

        val persistentOptionsUIProvider = elementController?.elementUIProvider?.incomingUIProvider?.persistentOptionsUIProvider
        val optionsContainer = (contentView as? ExtendedBubbleContentAdapter)?.optionsContainer

        // The previous options view is cleared before any rebuild, even when no new one gets
        // built.
        inlineOptions?.clear()

        // Options need both a container from the content view and a provider; if either is
        // missing, nothing is shown.
        if (optionsContainer != null && persistentOptionsUIProvider != null) {

            val isPersistent = chatElement.hasPersistentOptions()
            // Persistent options take precedence over quick options, and with neither, null is
            // passed to setOptions.
            val inlineOptions = if (isPersistent) chatElement.persistentOptions else if (chatElement.hasInlineOptions()) chatElement.quickOptions else null

            val optionsView = OptionsContainerView()
            val optionsProperties = OptionsProperties(mutableMapOf())
            val optionsStyleConfig = persistentOptionsUIProvider.optionsStyleConfig

            // The size is converted to Float; when the style gives no size, the text size becomes
            // null.
            optionsProperties.optionsTextSize = optionsStyleConfig.size?.toFloat()

            optionsStyleConfig.color?.also { color ->
                color.toInt()
                optionsProperties.optionsTextColor = optionsStyleConfig.color
            }

            optionsStyleConfig.font?.also { optionsProperties.optionsFont = it }

            optionsProperties.optionsListener = object : OptionActionListener {
                override fun onSelected(option: StatementOption, position: Int) {
                    // A selection is sent to the controller first, and the element's quick options
                    // are cleared after it.
                    elementController?.handleEvent("user_action", StatementAction(chatElement.chatStatement, "option_selection", option))
                    chatElement.clearQuickOptions()
                }
            }

            // The layout resource and the active inner view id come from the provider's override
            // factory.
            val uiFactoryInfo = persistentOptionsUIProvider.overrideFactory.info()

            optionsView.setOptions(optionsContainer, inlineOptions, isPersistent, uiFactoryInfo.layoutRes, uiFactoryInfo.innerActiveViewId, optionsProperties)

            // The field keeps the built view so that a later update or clear can clear it.
            this.inlineOptions = optionsView
        }
    }
}
