/*
 * Keeps the user's session tokens and an app-level client token in private SharedPreferences, and
 * chooses which one API calls send. saveToken, saveSession and saveClientToken store tokens with
 * absolute expiry times, and the clear functions blank them. getAccessToken returns the session
 * bearer value while a session token is stored, and the client bearer value otherwise. A single
 * shared instance comes from getInstance.
 */
package uk.co.ellazo.zaltevel.rest.core.manager

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

import api.model.response.AuthenticatedUserResponse
import api.model.response.TokenResponse

open class SessionManager {
    private val preferences: SharedPreferences?

    constructor(context: Context) {
        // All keys used below live in the "sessionPrefs" file, which MODE_PRIVATE keeps readable
        // only by this app.
        this.preferences = context.getSharedPreferences("sessionPrefs", Context.MODE_PRIVATE)
    }

    open fun hasSession(): Boolean {
        // A session exists only for a non-empty token. clearSession writes "" rather than removing
        // the key, and this check treats "" as no session.
        return !preferences?.getString("SessionToken", null).isNullOrEmpty()
    }

    open fun getSessionBearerToken(): String {
        return "Bearer " + preferences?.getString("SessionToken", null)
    }

    open fun getSessionRefreshToken(): String? {
        return preferences?.getString("SessionRefreshToken", null)
    }

    open fun clearSession() {
        preferences?.edit()?.let {
            it.putString("SessionToken", "")
            it.putString("SessionRefreshToken", "")
            // Expiry and update times are reset to zero. MbToken is not touched by this function.
            it.putLong("SessionTokenExpireTime", 0L)
            it.putLong("SessionLastUpdatedTime", 0L)
            it.putString("ClientToken", "")
            it.putLong("ClientTokenExpiryTime", 0L)
            it.apply()
        }
    }

    open fun getMbToken(): String? {
        return preferences?.getString("MbToken", null)
    }

    open fun getClientBearerToken(): String {
        return "Bearer " + preferences?.getString("ClientToken", null)
    }

    open fun clearClientToken() {
        preferences?.edit()?.let {
            it.putString("ClientToken", "")
            it.putLong("ClientTokenExpiryTime", 0L)
            it.apply()
        }
    }

    open fun saveSession(authenticationModel: TokenResponse) {
        val currentTime = System.currentTimeMillis()
        var expiryTime: Long = 0L
        // With expiresIn 3600 at time T, the stored expiry is T + 3,600,000 ms. If the value does
        // not parse, the expiry stays 0.
        try {
            // expiresIn is turned into an absolute expiry time in milliseconds
            expiryTime = (authenticationModel.expiresIn.toLong() * 1000) + currentTime
        } catch (exception: NumberFormatException) {
        }

        preferences?.edit()?.let {
            it.putString("SessionToken", authenticationModel.accessToken)
            it.putString("SessionRefreshToken", authenticationModel.refreshToken)
            it.putLong("SessionTokenExpireTime", expiryTime)
            it.putLong("SessionLastUpdatedTime", currentTime)
            // MbToken is overwritten only by a non-empty value, so an earlier one survives a save
            // without it and also survives clearSession.
            if (authenticationModel.mbToken.isNullOrEmpty().not()) {
                it.putString("MbToken", authenticationModel.mbToken)
            }
            // commit writes synchronously, unlike the apply used by the other writers, so the
            // session is stored by the time saveSession returns.
            it.commit()
        }
    }

    open fun saveClientToken(authModel: TokenResponse?) {
        val currentTime = System.currentTimeMillis()
        var expiryTime: Long = 0L
        // With expiresIn 600 at time T, the client expiry becomes T + 600,000 ms.
        try {
            // A missing expiresIn yields the current time; an unparsable one leaves 0
            expiryTime = (authModel?.expiresIn?.toLong()?.let { it * 1000 } ?: 0L) + currentTime
        } catch (exception: NumberFormatException) {
        }

        preferences?.edit()?.let {
            it.putString("ClientToken", authModel?.accessToken)
            it.putLong("ClientTokenExpiryTime", expiryTime)
            it.apply()
        }
    }

    open fun isClientTokenExpired(): Boolean {
        val tokenExpiryTime: Long = preferences?.getLong("ClientTokenExpiryTime", 0) ?: 0
        val currentTime = System.currentTimeMillis()
        // A missing or cleared expiry reads as 0, so the token counts as expired. It also counts
        // as expired at exactly the stored time.
        return currentTime >= tokenExpiryTime
    }

    /**
     * A user is logged in while a session token is stored.
     */
    open fun isLoggedIn(): Boolean = hasSession()

    /**
     * The Authorization value for API calls: the user's session token once logged in, the client
     * token before that.
     */
    open fun getAccessToken(): String =
        if (isLoggedIn()) getSessionBearerToken() else getClientBearerToken()

    /**
     * getToken, sessionToken, getSessionAuthorization, getClientAuthorization and getRefreshToken
     * return the same values as the functions they call.
     */
    open fun getToken(): String = getAccessToken()

    val sessionToken: String
        get() = getAccessToken()

    open fun getSessionAuthorization(): String = getSessionBearerToken()

    open fun getClientAuthorization(): String = getClientBearerToken()

    open fun getRefreshToken(): String? = getSessionRefreshToken()

    /**
     * A token from the password grant (hasAccessToken set) starts the user's session; any other,
     * such as a client-credentials token, is kept as the client token.
     */
    open fun saveToken(tokenResponse: TokenResponse) {
        if (tokenResponse.hasAccessToken()) {
            saveSession(tokenResponse)
        } else {
            saveClientToken(tokenResponse)
        }
    }

    open fun saveSessionToken(tokenResponse: TokenResponse) {
        saveSession(tokenResponse)
    }

    /**
     * A new account's reply carries its tokens, which start the user's session.
     */
    open fun saveUser(response: AuthenticatedUserResponse) {
        // saveSession accepts this response, so AuthenticatedUserResponse is a TokenResponse.
        saveSession(response)
    }

    /**
     * Only the client token and its expiry are dropped; a stored session stays.
     */
    open fun onClientTokenRefreshFailed() {
        clearClientToken()
    }

    /**
     * logout and clear both blank the session and client tokens through clearSession.
     */
    open fun logout() {
        clearSession()
    }

    open fun clear() {
        clearSession()
    }

    @Keep
    companion object {
        private val TAG = SessionManager::class.java.simpleName

        private var instance: SessionManager? = null

        /**
         * One SessionManager for the app, on the application context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): SessionManager =
            instance ?: SessionManager(context!!.applicationContext).also { instance = it }

        /**
         * Returns the same shared instance as getInstance.
         */
        @JvmStatic
        fun getSessionManager(context: Context?): SessionManager = getInstance(context)
    }
}
