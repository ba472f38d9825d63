/*
 * Receives the chat UI's link, phone number and upload requests, along with state changes and
 * errors. onAccountUpdate defaults to doing nothing.
 */
package com.welrolix.convesationui.structure.controller

import app.chat.action.ScopedState
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.ErrorListener

interface ChatEventListener: ErrorListener {
    fun onUrlLinkSelected(url: String)
    fun onPhoneNumberSelected(phoneNumber: String)
    fun onChatStateChanged(stateEvent: ScopedState)
    fun onUploadFileRequest()
    fun onAccountUpdate(accountInfo: AccountInfo) {}
}
