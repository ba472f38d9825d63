/*
 * Groups the providers for incoming, outgoing, system and upload chat elements. It also describes
 * the layouts for date headers and the waiting progress row. The factory interface keeps the
 * default layouts in its method bodies, so a replacement factory needs to override only the
 * entries it changes. Progress rows are wrapped in ProgressViewHolder.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.View
import app.resources.LayoutIds
import app.resources.ViewIds
import ui.viewholder.ProgressViewHolder
import com.welrolix.convesationui.viewholder.base.BaseComponentViewHolder

class ChatElementsUIProvider internal constructor(context: Context) : ElementUIProvider<ChatElementsUIProvider.ChatElementsFactory, Unit, Unit>() {

    override var overrideFactory: ChatElementsFactory = ChatElementsFactory.DefaultChatElementsFactory()

    val incomingUIProvider = IncomingElementUIProvider(context)
    val outgoingUIProvider = OutgoingElementUIProvider()
    val systemUIProvider = SystemElementUIProvider(context)
    val uploadUIProvider = OutgoingBubbleUIProvider()

    interface ChatElementsFactory {

        fun datestampInfo() : ChatElementLayout {
            // The header layout comes with the id of its text view, while the progress layout is
            // given only a layout id.
            return ChatElementLayout(LayoutIds.chat_header_view, ViewIds.header_text)
        }

        fun waitingProgressInfo() : ChatElementLayout {
            return ChatElementLayout(LayoutIds.progress_item_viewholder)
        }

        class DefaultChatElementsFactory: ChatElementsFactory {

            /**
             * Both overrides forward to the interface defaults through super, so this class
             * behaves exactly like the bare interface.
             */
            override fun datestampInfo() = super.datestampInfo()

            override fun waitingProgressInfo() = super.waitingProgressInfo()
        }

    }

    fun internal_getProgressViewHolder(view: View): BaseComponentViewHolder = ProgressViewHolder(view)
}
