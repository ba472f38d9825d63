/*
 * Event named "data" that carries the given AccountInfo as its value.
 */
package app.chat.action

import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.Event

class AccountDataAction(account: AccountInfo) : Event("data", account)
