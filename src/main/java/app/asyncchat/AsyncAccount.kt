/*
 * Wraps an API key for async chat: a key matching async:<id>:<key> is split so its id becomes the
 * applicationId configuration and its last part becomes the live apiKey, while any other key is
 * kept as is with the given applicationId.
 */
package app.asyncchat

import com.welrolix.nanoengine.AccountCredentials
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

class AsyncAccount(apiKey: String, applicationId: String = "") : AccountCredentials(apiKey) {
    companion object {
        private const val AsyncPattern ="^async:\\S+:\\S+"
        private fun extractDetails(apiKey: String): Pair<String,String> {
            val details = apiKey.split(":", limit = 3)
            // key format: async:<id>:<key>
            return details[1] to details[2]

        }

        /**
         * A non-async key is returned unchanged, so callers can pass any key form.
         */
        internal fun getLiveApiKey(key:String) = if (isAsync(key)) extractDetails(key).second else key
        internal fun isAsync(key: String) = key.matches(Regex(AsyncPattern))
    }
    init {
        if (isAsync(apiKey)) {
            try {
                val (enternalId, asyncKey) =  extractDetails(apiKey)
                // A blank embedded id falls back to the constructor's applicationId.
                addConfiguration("applicationId", enternalId.ifBlank { applicationId })
                this.apiKey = asyncKey
            }catch (e:Exception){}
        }else{
            addConfiguration("applicationId", applicationId)
        }
        // The account id is the synced clock in milliseconds, zero-padded to 19 digits.
        info().id = IdAndTimeGenerator.syncedCurrentTimeMillis().toString().padStart(19, '0')

    }
}
