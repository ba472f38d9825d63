/*
 * Turns a ThreeDs error throwable into a single message line. The first matching throwable type
 * sets a fixed description and an action code from 2 to 6. Only the failed and service-error types
 * also carry an error number and an error description, which are appended when non-null.
 */
package co.uk.zaltevel.android.utils

import co.uk.zaltevel.android.booking.ThreeDsCancelThrowable
import co.uk.zaltevel.android.booking.ThreeDsErrorThrowable
import co.uk.zaltevel.android.booking.ThreeDsFailedThrowable
import co.uk.zaltevel.android.booking.ThreeDsTimeoutThrowable

class ThreeDsErrorFormatter {
    fun describeThreeDsError(error: Throwable): String {
        val errorDescription: String
        val actionCode: Int
        val errorNumber: Int?
        val errorText: String?
        when (error) {
            is ThreeDsFailedThrowable -> {
                errorDescription = "Failed transaction attempt"
                actionCode = 2
                errorNumber = error.errorNumber
                errorText = error.errorDesc
            }
            is ThreeDsErrorThrowable -> {
                errorDescription = "Service level error"
                actionCode = 3
                errorNumber = error.errorNumber
                errorText = error.errorDesc
            }
            is ThreeDsCancelThrowable -> {
                errorDescription = "Transaction cancelled by user"
                actionCode = 4
                errorNumber = null
                errorText = null
            }
            is ThreeDsTimeoutThrowable -> {
                errorDescription = "Timed out"
                actionCode = 5
                errorNumber = null
                errorText = null
            }
            else -> {
                errorDescription = "Unknown error"
                actionCode = 6
                errorNumber = null
                errorText = null
            }
        }
        // For example, a cancel gives "Transaction cancelled by user Action code: 4", and a failed
        // attempt with number 5 and no description gives "Failed transaction attempt Action code:
        // 2 Error number: 5".
        var errorMessage = "$errorDescription Action code: $actionCode"
        if (errorNumber != null) {
            errorMessage = "$errorMessage Error number: $errorNumber"
        }
        if (errorText != null) {
            errorMessage = "$errorMessage Error description: $errorText"
        }
        return errorMessage
    }
}
