/*
 * Account info provider that is also told when one configuration key changes.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.nanoengine.AccountInfo

interface AccountSessionListener : AccountInfoProvider {
    fun onConfigUpdate(account: AccountInfo, updateKey: String, updatedValue: Any?)
}
