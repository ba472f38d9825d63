/*
 * Supplies the quick option row for a conversation. An overridable factory builds the options
 * container and describes its layout. The provider then wraps that container in an
 * OptionsViewHolder that is bound to a UIElementController. Each call reads the current
 * overrideFactory, so replacing it changes what every later view holder gets. The start and option
 * margins are kept as mutable values produced by toPx.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.resources.LayoutIds
import app.resources.ViewIds
import ui.viewholder.OptionsViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsView
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.utils.getDrawableResource
import com.welrolix.sdkcore.utils.toPx

class QuickOptionUIProvider:  ElementUIProvider<QuickOptionUIProvider.QuickOptionsFactory, ChatElementOptionsAdapter, List<StatementOption>>() {

    var startMargin = toPx(18)
    var optionsMargin = toPx(5)

    override var overrideFactory: QuickOptionsFactory = QuickOptionsFactory.DefaultQuickOptionsFactory()

    fun internal_getQuickOptionsViewHolder(context: Context, uiElementController: UIElementController): OptionsViewHolder{
        return OptionsViewHolder(overrideFactory.createContainer(context), uiElementController)
    }

    interface QuickOptionsFactory: UIInfoFactory {

        override fun info() = ChatElementLayout(

            LayoutIds.incoming_quick_options
            , ViewIds.option_button
        )

        /**
         * Inflates the layout named by info() with attachToRoot set to false, so the parent only
         * supplies layout params and the caller must add the view itself.
         */
        fun create(context: Context, parent:ViewGroup): View {
            return LayoutInflater.from(context).inflate(info().layoutRes, parent, false)
        }

        fun createContainer(context: Context): ChatElementOptionsAdapter {
            return ChatElementOptionsView(context).also {
                it.layoutParams?.let { params->
                    if( params is ViewGroup.MarginLayoutParams) params.topMargin = toPx(10)
                }
            }
        }

        /**
         * Maps channel types 1, 3 and 5 to a drawable name; any other type passes a null name to
         * getDrawableResource.
         */
        fun generateDefaultChannelImage(context: Context, channelType: Int): Drawable? {
            // channel type to the name of its default drawable
            val resName = when (channelType) {
                1 -> "R.drawable.email_channel"
                3 -> "R.drawable.chat_channel"
                5 -> "R.drawable.call_channel"
                else -> null
            }
            return context.getDrawableResource(resName)
        }

        open class DefaultQuickOptionsFactory : QuickOptionsFactory
    }
}
