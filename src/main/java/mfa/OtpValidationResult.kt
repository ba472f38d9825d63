package mfa

import network.RequestStatus

/**
 * What a code check gives: the state of the request, or (the code was right) the account still
 * needs a password.
 */
sealed class OtpValidationResult {

    class StatusUpdate(val status: RequestStatus) : OtpValidationResult()

    object SetPasswordRequired : OtpValidationResult()
}
