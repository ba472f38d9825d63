/*
 * Logs a user in with phone and password, taking App Check settings from remote config, and maps
 * the server's login response into a PerformLoginReturn that carries either success or the error
 * message.
 */
package co.uk.zaltevel.android.rxtasks

import android.content.Context
import androidx.annotation.Keep
import bh.PerformLoginResponse
import co.uk.zaltevel.android.pojos.PerformLoginReturn
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.Analytics
import gh.UserLoginRequest
import ih.ResponseMessages
import rx.Observable

class PerformLogin(private val context: Context, private val phone: String, private val password: String) {

    fun performLogin(): Observable<PerformLoginReturn> {
        val useAppCheck = RemoteConfig.getInstance().getBoolean("use_app_check")
        val retryDelay = RemoteConfig.getInstance().getLong("attestation_retry_delay_sec")
        // The App Check flag and retry delay go to UserLoginRequest together with the current App
        // Check token.
        return UserLoginRequest(context, phone, password, useAppCheck,
                Analytics.getAppCheckToken(context), retryDelay).execute()
                .flatMap { localResponse -> toPerformLoginReturn(localResponse) }
    }

    private fun toPerformLoginReturn(response: PerformLoginResponse): Observable<PerformLoginReturn> {
        val plr = PerformLoginReturn()

        // A failed login does not raise an error here; subscribers get a normal emission with
        // success false and the server message.
        if (response.isSuccess) {
            plr.setSuccess(true)
        } else {
            plr.setSuccess(false)
            plr.setErrorMessage(ResponseMessages.getMessage(response))
        }

        return Observable.just(plr)
    }

    @Keep
    companion object
}
