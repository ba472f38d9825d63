/*
 * Asynchronous source of AccountInfo that also accepts pushed account updates through two methods.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.AsyncDataProvider

interface AccountInfoProvider : AsyncDataProvider<AccountInfo, AccountInfo> {
    fun updateAccountInfo(account: AccountInfo)
    fun update(account: AccountInfo)
}
