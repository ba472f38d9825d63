/*
 * Builds the typing indicator that is shown while the other side types. The init block stores a
 * baseConfig that gives any adapter the typing drawable, the agent_typing string, a gray accent
 * text style and fixed margins. create asks the current factory for a view, runs it through the
 * inherited configure step and casts the result back to TypingUIAdapter.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import androidx.core.content.ContextCompat
import app.chat.ui.ColorIds
import app.resources.FileIconResources
import app.chat.ui.StringIds
import com.welrolix.convesationui.views.DrawableConfig
import com.welrolix.convesationui.views.TypingIndicatorView
import com.welrolix.convesationui.views.TypingUIAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.toPx

class TypingUIProvider(context: Context): ElementUIProvider<TypingUIProvider.TypingFactory, TypingUIAdapter, TypingIndicatorView >() {

    init {
        // The lambda keeps the constructor context, so the drawable, string and color are read
        // from it rather than from the context passed to create.
        baseConfig = { adapter -> adapter.apply {
            var drawableConfig = DrawableConfig( ContextCompat.getDrawable(context, FileIconResources.typing_drawable))
            drawableConfig.compoundDrawablesPadding = toPx(5)
            setDrawable(drawableConfig)
            val typingText = context.resources.getString(StringIds.agent_typing)
            setText(typingText)
            setTextStyle(TextStyleConfig(12, ContextCompat.getColor(context, ColorIds.colorAccentGray)))
            setMargin(18,0,0, -16)
            this
        } }
    }

    override var overrideFactory: TypingFactory = TypingFactory.DefaultTypingFactory()

    fun create(context: Context): TypingUIAdapter = configure(overrideFactory.create(context)) as TypingUIAdapter

    interface TypingFactory {
        fun create(context: Context): TypingUIAdapter = TypingIndicatorView(context)

        open class DefaultTypingFactory : TypingFactory
    }
}
