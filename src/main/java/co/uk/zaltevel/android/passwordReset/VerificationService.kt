/*
 * Contract for sending a verification request and then posting a reset code, each returning an Rx
 * Observable of the server response. Implementations choose the request types and any response
 * mapping.
 */
package co.uk.zaltevel.android.passwordReset

import android.content.Context
import api.model.response.ResetTokenResponse
import api.model.response.VerifyChallengeResponse
import rx.Observable

interface VerificationService {

    fun verifyCode(
        context: Context?,
        transport: String?,
        identifier: String?,
        vrn: String?
    ): Observable<ResetTokenResponse>

    fun postResetCode(
        requestPermitted: Int,
        context: Context?,
        userToken: String?,
        smsCode: Int
    ): Observable<VerifyChallengeResponse>

}
