/*
 * Supplies the chat library with quick-option views. createContainer returns the options
 * container, and info names the row layout and button id. create inflates that same layout, and no
 * default channel image is provided.
 */
package co.uk.zaltevel.android.livechat

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.uk.zaltevel.android.R
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.convesationui.structure.providers.ChatElementLayout
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsView

class QuickOptionViewFactory : QuickOptionUIProvider.QuickOptionsFactory {

    override fun createContainer(context: Context): ChatElementOptionsAdapter {
        // The top margin applies only if the new view already has MarginLayoutParams; otherwise
        // the safe cast yields null and nothing changes. For example, 12dp at density 2.625 is
        // 31.5px, which toInt truncates to 31.
        return ChatElementOptionsView(context).also {
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12F,
                context.resources.displayMetrics
            ).toInt()
        }
    }

    override fun info(): ChatElementLayout = ChatElementLayout(R.layout.item_chat_quick_option, R.id.option_button)

    override fun generateDefaultChannelImage(context: Context, channelType: Int): Drawable? {
        return null
    }

    /**
     * Reading layoutRes from info keeps the inflated view in step with the declared layout.
     * Passing false leaves attaching to the caller, while parent still supplies the layout params.
     */
    override fun create(context: Context, parent: ViewGroup): View = LayoutInflater.from(context).inflate(info().layoutRes, parent, false)

}
