/*
 * Wraps a view provider and forwards every adapter call and property to it; the component keeps no
 * state beyond the context and the provider. Its only logic is in update, which passes the data
 * straight to the provider. When the agent image URL is non-empty, update also starts an image
 * download through the shared DataManager. The download result reaches the provider as a separate
 * updateData call carrying a new ChatAgentData with just the drawable assigned.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.welrolix.convesationui.structure.ComponentEvent
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.Response

class ChatbarComponent(val context: Context, private val chatBarViewProvider: ChatbarViewProvider): ChatbarCmpAdapter {

    /**
     * The view-side implementation that receives all forwarded calls; its extra updateData hook
     * defaults to a no-op.
     */
    interface ChatbarViewProvider: ChatbarCmpAdapter {
        fun updateData(chatBarData: ChatAgentData) {}
    }

    /**
     * A null or empty agentImageUrl skips the download entirely, so the provider gets exactly one
     * updateData call.
     */
    override fun update(chatbarData: ChatAgentData) {
        // if an agent image url is available, download it and pass the image to the provider once loaded
        chatbarData.agentImageUrl?.run{ this.takeIf {it.isNotEmpty()}?.let {
            // Anonymous callback built only when the URL passed the non-empty check; the null-safe
            // also below then starts the download with it.
            fun(response: Response<Bitmap>?) {
                response.also { response ->
                    val agentData = ChatAgentData()
                    // A response without data leaves agentDrawable unassigned on the fresh object,
                    // yet the provider is still called with it.
                    response?.data?.let {
                        agentData.agentDrawable = BitmapDrawable(context.resources, it)
                    } ?: response?.error
                    // The provider must cope with this second, sparse update whose only assigned
                    // field is the drawable, not the full chat data passed below.
                    chatBarViewProvider.updateData(agentData)
                }
            }
        }?.also { callback ->
            DataManager.getInstance().downloadImage(HttpRequest(this, this, null, true), callback)
        }}
        // Runs whether or not a download was started, so the provider always gets the complete
        // data once.
        chatBarViewProvider.updateData(chatbarData)
    }

    override fun clear() {
        chatBarViewProvider.clear()
    }

    override fun configAgentCmp(config: TextDrawableConfig) {
        chatBarViewProvider.configAgentCmp(config)
    }

    override fun configEndCmp(config: TextDrawableConfig) {
        chatBarViewProvider.configEndCmp(config)
    }

    override fun enable(enable: Boolean) {
        chatBarViewProvider.enable(enable)
    }

    /**
     * All properties here read and write straight through to the provider. If the provider keeps
     * the interface defaults, cmpElevation and userTranscriptImage read back null after any write.
     */
    override var cmpElevation : Float?
        get() = chatBarViewProvider.cmpElevation
        set(value) {
            chatBarViewProvider.cmpElevation = value
        }

    override var noticeDispatcher : DispatchContinuation?
        get() = chatBarViewProvider.noticeDispatcher
        set(value) {
            chatBarViewProvider.noticeDispatcher = value
        }

    override val notifier : Notifiable?
        get() = chatBarViewProvider.notifier

    override var positionInChat : Int
        get() = chatBarViewProvider.positionInChat
        set(value) {
            chatBarViewProvider.positionInChat = value
        }

    override var userTranscriptImage : Drawable?
        get() = chatBarViewProvider.userTranscriptImage
        set(value) {
            chatBarViewProvider.userTranscriptImage = value
        }

    override fun getView(): View? = chatBarViewProvider.getView()

    override fun gravity(gravity: Int) {
        chatBarViewProvider.gravity(gravity)
    }

    override var isFloating : Boolean
        get() = chatBarViewProvider.isFloating
        set(value) {
            chatBarViewProvider.isFloating = value
        }

    override fun layoutGravity(gravity: Int) {
        chatBarViewProvider.layoutGravity(gravity)
    }

    override fun pause() {
        chatBarViewProvider.pause()
    }

    override fun setBackground(background: Drawable?) {
        chatBarViewProvider.setBackground(background)
    }

    override fun setListener(listener: ((ComponentEvent) -> Unit)?) {
        chatBarViewProvider.setListener(listener)
    }

    override fun setMargin(startMargin: Int, topMargin: Int, endMargin: Int, bottomMargin: Int) {
        chatBarViewProvider.setMargin(startMargin, topMargin, endMargin, bottomMargin)
    }

    override fun setPadding(startPadding: Int, topPadding: Int, endPadding: Int, bottomPadding: Int) {
        chatBarViewProvider.setPadding(startPadding, topPadding, endPadding, bottomPadding)
    }
}
