/*
 * Wraps an apiKey as account credentials for the chat SDK and forwards extra data and
 * configurations to the object returned by info().
 */
package chat.account

import com.welrolix.nanoengine.AccountCredentials
import com.welrolix.sdkcore.utils.SdkError

class ChatAccount(apiKey : String = ""): AccountCredentials(apiKey) {

    fun addExtraData(vararg data: Pair<String, Any>){
        info().addExtraData(*data)
    }
    fun <T> getExtraData(dataKey: String): T?{
        return info().getExtraData(dataKey)
    }
    fun removeExtraData(dataKey: String){
        info().removeExtraData(dataKey)
    }

    fun skipPrechat(){
        info().addConfigurations("skipPrechat" to true)
    }

    /**
     * Returns an SdkError when apiKey() is empty and null otherwise, so callers treat null as a
     * valid account.
     */
    override fun validate(): SdkError? {
        return if (apiKey().isEmpty())
            SdkError(
                "statement_error",
                "missing_params_error",
                "Chat can't be activated due to missing apiKey"
            )
        else null
    }

    override fun toString(): String {
        return StringBuilder().append("BoldAccount:").append(info()).toString()
    }
}
