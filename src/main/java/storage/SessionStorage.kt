package storage

import android.content.Context
import api.model.response.TokenResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

/**
 * Keeps the tokens of a finished login and stores them as the user's session on persist().
 */
class SessionStorage(private val context: Context) {

    private var credentials: TokenResponse? = null

    fun saveCredentials(credentials: TokenResponse?) {
        this.credentials = credentials
    }

    fun persist() {
        credentials?.let {
            it.setHasAccessToken(true)
            SessionManager.getInstance(context).saveToken(it)
        }
    }
}
