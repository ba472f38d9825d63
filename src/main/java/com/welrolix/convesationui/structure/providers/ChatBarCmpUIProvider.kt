/*
 * Produces the chat bar component. overrideFactory creates a ChatbarViewProvider, create passes it
 * through configure, and internal_getChatBarComponent wraps it in a ChatbarComponent. The init
 * block sets baseConfig to give the adapter an elevated background, start- and end-aligned text
 * configurations, a transcript image, padding, top gravity and elevation. baseConfig resolves its
 * drawables with the constructor's context, while create uses the context passed to each call.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.Gravity
import androidx.core.content.ContextCompat
import app.resources.FileIconResources
import com.welrolix.convesationui.views.ChatbarCmpAdapter
import com.welrolix.convesationui.views.ChatbarComponent
import com.welrolix.convesationui.views.ChatbarView
import com.welrolix.convesationui.views.TextDrawableConfig
import com.welrolix.sdkcore.utils.toPx

class ChatBarCmpUIProvider internal constructor(context: Context) : ElementUIProvider<ChatBarCmpUIProvider.ChatBarFactory, ChatbarCmpAdapter, Unit>() {

    interface ChatBarFactory {

        fun create(context: Context): ChatbarComponent.ChatbarViewProvider

        /**
         * ChatbarView serves as the default provider, so each default create call builds a new
         * view.
         */
        class DefaultChatBarFactory : ChatBarFactory {

            override fun create(context: Context): ChatbarComponent.ChatbarViewProvider {
               return ChatbarView(context)
            }
        }
    }

    override var overrideFactory: ChatBarFactory = ChatBarFactory.DefaultChatBarFactory()

    init {

        baseConfig = { adapter ->
            adapter.apply {

                setBackground(ContextCompat.getDrawable(context, FileIconResources.layout_elevated_background))
                // Agent text sits at the start and is centred vertically, with its compound
                // drawable padding converted through toPx.
                configAgentCmp(TextDrawableConfig().apply {
                    drawableConfig.compoundDrawablesPadding = toPx(10)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                })

                configEndCmp(TextDrawableConfig().apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL })
                userTranscriptImage = ContextCompat.getDrawable(context, FileIconResources.email)

                setPadding(16, 9, 16, 14)
                gravity(Gravity.TOP)

                cmpElevation = toPx(4).toFloat()
            }
        }
    }

    // configures the created provider and returns the provider itself
    internal fun create(context: Context): ChatbarComponent.ChatbarViewProvider {
        // also returns the factory's object itself, so whatever configure returns is ignored.
        return overrideFactory.create(context).also { configure(it) }
    }

    /**
     * The component receives the already configured provider. With the default factory, each call
     * builds a separate ChatbarView.
     */
    fun internal_getChatBarComponent(context: Context) = ChatbarComponent(context, create(context))
}
