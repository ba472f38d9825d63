/*
 * Points the chat library at the layout and text view for system messages; both the plain and the
 * removable kind share one layout and one text view.
 */
package co.uk.zaltevel.android.livechat

import co.uk.zaltevel.android.R
import com.welrolix.convesationui.structure.providers.SystemElementUIProvider
import com.welrolix.convesationui.structure.providers.ChatElementLayout

class SystemElementViewFactory : SystemElementUIProvider.SystemFactory {

    override fun info(): ChatElementLayout = ChatElementLayout(R.layout.item_chat_system_message, R.id.message_textview)
    override fun removableSystemInfo(): ChatElementLayout = ChatElementLayout(R.layout.item_chat_system_message, R.id.message_textview)
}
