/*
 * Controller that the view holders read their styles, feedback settings, date formatting and
 * custom strings from, combined with event listening. Every member has a default except
 * elementUIProvider, so an implementer has to supply only that. Each default style getter calls
 * its factory on every read. The readmore threshold and feature flags come from ChatFeatures.
 * DefaultUIElementController is the minimal concrete version built from a Context.
 */
package com.welrolix.convesationui.viewholder.controllers

import android.content.Context
import com.welrolix.convesationui.structure.ChatFeatures
import com.welrolix.convesationui.structure.CustomStringProvider
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider
import com.welrolix.nanoengine.FeedbackConfig
import com.welrolix.nanoengine.model.configuration.ConversationDefaults
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.DefaultDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.EventListener

interface UIElementController: EventListener, CustomStringProvider {

    /**
     * This default ignores sourceLength. It uses the ReadmoreThreshold feature value, or
     * readmoreThresholdRange.first when that value is unset.
     */
    fun getReadmoreThreshold(sourceLength: Int): Int {
        return ChatFeatures.getDefault("ReadmoreThreshold") as Int?
            ?: ConversationDefaults.readmoreThresholdRange.first
    }

    /**
     * Overriding these getters is how an implementation supplies real styles to BubbleViewHolder,
     * which reads them at construction and on each bind.
     */
    val textStyleConfig: TextStyleConfig
        get() = TextStyleConfig.empty()

    val feedbackConfiguration: FeedbackConfig
        get() = FeedbackConfig()

    val timestampStyle: TimestampStyle
        get() = TimestampStyle.empty()

    val datestampFormatFactory: DatestampFormatFactory
        get() = DefaultDatestampFormatFactory()

    val elementUIProvider: ChatElementsUIProvider

    fun isEnabled(feature: String, defaultValue: Boolean): Boolean {
        return ChatFeatures.isEnabled(feature)
    }

    /**
     * Open default whose provide overloads return their first argument unchanged and ignore
     * formatArgs; subclasses can override them to look up real strings.
     */
    open class DefaultUIElementController(context: Context) : UIElementController {

        override val elementUIProvider: ChatElementsUIProvider = ChatElementsUIProvider(context)

        override fun provide(input: String): String = input

        override fun provide(id: String, vararg formatArgs: String): String = id
    }
}
