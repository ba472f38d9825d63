/*
 * Callbacks for chat events: two message callbacks with the same parameters, an operator change
 * carrying upload request info, chat start and creation, and errors.
 */
package com.garrilio.async.transport

import app.chat.action.UploadRequestInfo

interface AsyncListener {
    fun messageReceived(messageId: String, presentable: String, timeToShow: Long, eventData: String)
    fun messageArrived(messageId: String, presentable: String, timeToShow: Long, eventData: String)
    fun operatorChanged(uploadRequest: UploadRequestInfo)
    fun chatStarted()
    fun chatCreated()
    fun error(code: Int, message: String?, data: Any?)
}
