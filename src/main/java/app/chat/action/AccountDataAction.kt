package app.chat.action

import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.e

/**
 * Sends the account as a "data" event.
 */
class AccountDataAction(account: AccountInfo) : e("data", account)
