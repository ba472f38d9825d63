/*
 * Sets the chat bar's background and elevation. It changes the passed adapter in place and returns
 * that same instance, so the class can serve as a styling function.
 */
package co.uk.zaltevel.android

import android.content.Context
import android.util.TypedValue
import com.welrolix.convesationui.views.ChatbarCmpAdapter
import androidx.core.content.ContextCompat

/**
 * Style the chat bar
 */
internal class ChatbarStyler(private val context: Context) : (ChatbarCmpAdapter) -> ChatbarCmpAdapter {

    override fun invoke(chatbarCmpAdapter: ChatbarCmpAdapter): ChatbarCmpAdapter {
        val chatbarStyle = chatbarCmpAdapter
        chatbarStyle.setBackground(ContextCompat.getDrawable(context, R.color.quaternary_background))
        // Converts 4 dp to pixels for the screen density, for example 8 px at a density of 2.
        chatbarStyle.cmpElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)

        return chatbarStyle
    }

}
