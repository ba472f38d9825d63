package co.uk.zaltevel.android

import com.welrolix.convesationui.structure.providers.UIInfoFactory
import com.welrolix.convesationui.structure.providers.r_2

internal class PersistentOptionInfoFactory() : UIInfoFactory {
    override fun info(): r_2 {
        // Each persistent option uses the item_chat_persistent_option layout with
        // persistent_option_button as its view id.
        return r_2(R.layout.item_chat_persistent_option, R.id.persistent_option_button)
    }
}
