package com.welrolix.convesationui.structure.handlers

import app.chat.action.FileUploadInfo
import app.chat.action.UploadResult2
import com.welrolix.convesationui.structure.CustomStringProvider
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.EventListener

/**
 * One chat (with the bot, a live agent, or asynchronous messaging) as the ChatController runs it:
 * the controller starts, feeds and ends it, and the chat reports back through its listener.
 */
interface ChatHandler : EventListener, CustomStringProvider {

    /**
     * The scope the chat's statements and events carry.
     */
    val scope: NotificationScope

    fun isActive(): Boolean

    fun isEnabled(featureName: String): Boolean

    fun isLiveChat(): Boolean

    fun setListener(listener: EventListener?) {}

    fun startChat(accountInfo: AccountInfo?)

    fun post(message: SearchResult)

    fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult2) -> Unit)?) {}

    fun endChat(forceClose: Boolean = false)

    fun destruct()

    override fun provide(input: String): String = input

    override fun provide(id: String, vararg formatArgs: String): String? = id
}
