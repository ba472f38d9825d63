/*
 * Acts as the root provider for the chat screen. The element and input providers are built
 * eagerly, while the queue, article, uploads, chat bar and typing providers are built lazily on
 * first access. It also holds the chat background drawable and, through its factory, the
 * auto-scroller layout. The bold and bot providers are created on first read and receive this
 * provider as their argument.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.resources.FileIconResources
import app.resources.LayoutIds

class ChatUIProvider internal constructor(context: Context) : ElementUIProvider<ChatUIProvider.ChatUIFactory, Unit, Unit>() {

    override var overrideFactory: ChatUIFactory = ChatUIFactory.DefaultChatUIFactory()

    val chatElementsUIProvider = ChatElementsUIProvider(context)
    val chatInputUIProvider = ChatInputUIProvider(context)
    /**
     * Kotlin's lazy builds each of these providers once, on first access.
     */
    val queueCmpUIProvider by lazy { QueueCmpUIProvider(context) }
    val articleUIProvider by lazy { ArticleUIProvider(context) }
    val uploadsCmpUIProvider by lazy { UploadsbarCmpUIProvider(context) }
    val chatBarCmpUiProvider by lazy { ChatBarCmpUIProvider(context) }

    var chatBackground: Drawable? = ContextCompat.getDrawable(context, FileIconResources.bg)
    val typingUIProvider: TypingUIProvider by lazy { TypingUIProvider(context) }

    /**
     * The getter stores the instance in a nullable backing field on first read and returns that
     * field afterwards. The !! follows an assignment in the same getter.
     */
    internal val boldUiProvider: BoldUIProvider
        get() {
            boldUiProviderInternal = boldUiProviderInternal ?: BoldUIProvider(this)
            return boldUiProviderInternal!!
        }

    internal val botUiProvider: BotUIProvider
        get() {
            botUiProviderInternal = botUiProviderInternal ?: BotUIProvider(this)
            return botUiProviderInternal!!
        }

    private var boldUiProviderInternal: BoldUIProvider? = null
    private var botUiProviderInternal: BotUIProvider? = null

    interface ChatUIFactory {

        /**
         * Replacement factories inherit this layout unless they override it. The open default
         * class does the same through super.
         */
        fun autoScrollerInfo(): ChatElementLayout {
            return ChatElementLayout(LayoutIds.scrollable_scroller)
        }

        open class DefaultChatUIFactory: ChatUIFactory {

            override fun autoScrollerInfo() = super.autoScrollerInfo()
        }
    }

}
