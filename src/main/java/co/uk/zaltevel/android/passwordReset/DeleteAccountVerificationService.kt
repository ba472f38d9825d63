/*
 * Implements VerificationService with a second set of request types, and sends each response
 * through a mapper with flatMap before the caller sees it. verifyCode builds a SessionCheckRequest
 * sent by FeedRequest, and postResetCode builds an ArchiveRequest sent by StatusRequest.
 */
package co.uk.zaltevel.android.passwordReset

import android.content.Context
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import app.api.manager.request.FeedRequest
import app.api.manager.request.StatusRequest
import app.account.request.ArchiveRequest
import app.account.request.SessionCheckRequest
import api.model.response.ResetTokenResponse
import api.model.response.VerifyChallengeResponse
import rx.Observable

class DeleteAccountVerificationService : VerificationService {

    override fun verifyCode(
        context: Context?,
        transport: String?,
        identifier: String?,
        vrn: String?
    ): Observable<ResetTokenResponse> {

        val request = SessionCheckRequest().apply {
            setTransport(transport)
            setIdentifier(identifier)
            setCountryCode(PaymentDefaults.helper.getDefaultCount().toString())
            setHash("\n\n\n" + context?.getString(R.string.sms_hash_string))
        }

        // flatMap lets the mapper turn each emitted response into its own Observable, and those
        // items are merged into the stream returned here.
        return FeedRequest(context, request).observable.flatMap(PasswordResetAltMapper.INSTANCE)
    }

    override fun postResetCode(
        requestPermitted: Int,
        context: Context?,
        userToken: String?,
        smsCode: Int
    ): Observable<VerifyChallengeResponse> {

        val request = ArchiveRequest().apply {
            // requestPermitted is what goes out as the archive code, converted to decimal text.
            setArchiveCode(requestPermitted.toString())
            setUserToken(userToken)
        }

        return StatusRequest(context, request).observable.flatMap(PasswordResetMapper.INSTANCE)
    }

}
