/*
 * Concrete BaseThreeDsThrowable whose cause is a new Throwable built from the same description,
 * with the number and description kept readable as properties.
 */
package co.uk.zaltevel.android.exceptions.threeDs

class ThreeDsErrorThrowable(
    val errorNumber: Int?,
    val errorDesc: String,
    threeDsVersionNum: String?,
) : BaseThreeDsThrowable(
    errorNumber = errorNumber,
    errorDesc = errorDesc,
    throwable = Throwable(errorDesc),
    threeDsVersionNum = threeDsVersionNum,
)
