/*
 * Concrete BaseThreeDsThrowable shaped like ThreeDsErrorThrowable: its cause is a new Throwable
 * from the description, and the number and description stay readable.
 */
package co.uk.zaltevel.android.exceptions.threeDs

class ThreeDsFailedThrowable(
    val errorNumber: Int?,
    val errorDesc: String,
    threeDsVersionNum: String?,
) : BaseThreeDsThrowable(
    errorNumber = errorNumber,
    errorDesc = errorDesc,
    throwable = Throwable(errorDesc),
    threeDsVersionNum = threeDsVersionNum,
)
