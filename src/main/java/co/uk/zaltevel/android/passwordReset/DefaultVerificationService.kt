/*
 * Implements VerificationService by filling a request object field by field and returning the Rx
 * Observable of the wrapper built around it, with no further mapping. verifyCode sends a
 * VerificationRequest through SaveRequest, and postResetCode sends an SmsCodeRequest through
 * RemoveRequest.
 */
package co.uk.zaltevel.android.passwordReset

import android.content.Context
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import app.api.manager.request.RemoveRequest
import app.api.manager.request.SaveRequest
import app.account.request.SmsCodeRequest
import app.account.request.VerificationRequest
import api.model.response.ResetTokenResponse
import api.model.response.VerifyChallengeResponse
import rx.Observable

class DefaultVerificationService : VerificationService {

    override fun verifyCode(
        context: Context?,
        transport: String?,
        identifier: String?,
        vrn: String?
    ): Observable<ResetTokenResponse> {

        val request = VerificationRequest().apply {
            setTransport(transport)
            setIdentifier(identifier)
            setVrn(vrn)
            // The value of getDefaultCount on PaymentDefaults.helper is sent as decimal text for
            // the country code.
            setCountryCode(PaymentDefaults.helper.getDefaultCount().toString())
            // Three newlines come before the resource text. With a null context the safe call
            // gives null, and the concatenation then appends the word null.
            setHash("\n\n\n" + context?.getString(R.string.sms_hash_string))
            setResendRequest(true)
            // A missing vrn is signalled by setting the skip flag to the text 1.
            if (vrn == null) {
                setSkipVrn("1")
            }
        }

        return SaveRequest(context, request).observable
    }

    override fun postResetCode(
        requestPermitted: Int,
        context: Context?,
        userToken: String?,
        smsCode: Int
    ): Observable<VerifyChallengeResponse> {

        val request = SmsCodeRequest().apply {
            // Callers pass the entered code first and the request number last (as the
            // delete-account variant reads them); both go as Ints here, not as text.
            setRequestCount(smsCode)
            setSmsCode(requestPermitted)
            setUserToken(userToken)
        }

        return RemoveRequest(context, request).observable
    }

}
