/*
 * Gives the chat UI the persistent option item layout, with persistent_option_button as the view
 * id inside it.
 */
package co.uk.zaltevel.android

import com.welrolix.convesationui.structure.providers.UIInfoFactory
import com.welrolix.convesationui.structure.providers.ChatElementLayout

internal class PersistentOptionInfoFactory() : UIInfoFactory {
    override fun info(): ChatElementLayout {
        return ChatElementLayout(R.layout.item_chat_persistent_option, R.id.persistent_option_button)
    }
}
