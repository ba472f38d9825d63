/*
 * Contract for an account: an API key, session info, and update and validation hooks that do
 * nothing by default.
 */
package com.welrolix.nanoengine

import com.welrolix.nanoengine.channel.request.SessionInfo
import com.welrolix.sdkcore.utils.SdkError

interface AccountInfo {

    val apiKey: String

    val info: SessionInfo

    fun update(account: AccountInfo) {}

    fun validate() : SdkError? = null

    fun updateInfo(account: AccountInfo) {
        update(account)
    }
}
