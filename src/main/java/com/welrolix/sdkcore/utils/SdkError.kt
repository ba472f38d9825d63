/*
 * Error value passed around the SDK, carrying a code, an optional reason, a description and an
 * optional payload. The companion holds the string constants for codes and reasons, which the
 * ErrorCode and ErrorReason lint annotations group. The predicate methods classify an error by
 * comparing its fields with those constants. All fields are mutable, and data can also be replaced
 * in place through data().
 */
package com.welrolix.sdkcore.utils

import android.annotation.SuppressLint
import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName

open class SdkError @JvmOverloads constructor(
    var errorCode: String = GeneralError,
    var reason: String? = Unknown,
    @SerializedName("error") var description: String? = null,
    var data: Any? = null
) {

    /**
     * Passes reason as null, unlike the primary constructor's Unknown default.
     */
    constructor(errorCode: String, description: String?, data: Any? = null) : this(errorCode, null, description, data)
    /**
     * Copies code, reason and description from another error and attaches new data.
     */
    constructor(error: SdkError, data: Any?) : this(error.errorCode, error.reason, error.description, data)
    /**
     * The exception message, which may be null, becomes the reason, and description stays null.
     */
    constructor(exception: Exception) : this(ExceptionError, reason = exception.message)

    /**
     * Mutates and returns this same instance so calls can be chained; called with no argument, it
     * clears data.
     */
    fun data(data: Any? = null) = this.apply { this.data = data }
    /**
     * True when either errorCode or reason equals ConnectionException or TimeOutError.
     */
    fun isConnectionError() = errorCode == ConnectionException || reason == ConnectionException ||
            errorCode == TimeOutError || reason == TimeOutError

    /**
     * Checks errorCode, description and reason, so a conversation code stored in any of the three
     * fields counts.
     */
    fun isConversationError() =
        isConversationErrorCode(errorCode) || isConversationErrorCode(description) || isConversationErrorCode(reason)

    /**
     * Accepts two layouts: ConnectionException as code with NotAvailable as reason, or the same
     * pair shifted one field later into reason and description.
     */
    fun isServerConnectionNotAvailable() =
        (errorCode == ConnectionException && reason == NotAvailable) || (reason == ConnectionException && description == NotAvailable)

    /**
     * data is left out of the text.
     */
    override fun toString(): String {
        return "errorCode: [$errorCode], reason: [$reason], description: [$description]"
    }

    /**
     * Source-only marker that lets lint check that an annotated String holds one of the listed
     * code constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    @SuppressLint("RestrictedApi")
    @StringDef(
        GeneralError,
        ClientError,
        ServerError,
        NotFoundError,
        ForbiddenError,
        ExceptionError,
        IllegalStateError,
        AccessControlError,
        EmptyError,
        TimeOutError,
        Canceled,
        ArticleError,
        LiveStatementError,
        ConversationCreationError,
        StatementError,
        UploadError,
        FeedbackError,
        FormLoadError,
        FormSubmissionError,
        LanguageChangeError,
        TrackingError,
        ConfigurationsError,
        MissingRequestParamsError
    )
    annotation class ErrorCode

    /**
     * Source-only marker for String values expected to be one of the listed reason constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
        EmptyResponse,
        ConnectionException,
        NotEnabled,
        Unknown,
        ConversationNotFound,
        OutOfMemoryError
    )
    annotation class ErrorReason

    companion object {

        const val GeneralError = "general_error"
        const val ClientError = "client_error"
        const val ServerError = "server_error"
        const val NotFoundError = "not_found_error"
        const val ForbiddenError = "forbidden_error"
        const val AccessControlError = "access_control_error"
        const val IllegalStateError = "illegal_state_error"
        const val ExceptionError = "exception_error"
        const val EmptyError = "empty_response_error"
        const val TimeOutError = "timeout_error"
        const val StatementError = "statement_error"

        const val Canceled = "Canceled"
        const val ArticleError = "article_error"
        const val LiveStatementError = "live_statement_error"
        const val ConversationCreationError = "conversation_creation_error"
        const val TrackingError = "tracking_error"
        const val ConfigurationsError = "configuration_error"
        const val UploadError = "upload_error"
        const val FeedbackError = "feedback_error"
        const val FormLoadError = "form_load_error"
        const val FormSubmissionError = "form_submission_error"
        const val LanguageChangeError = "language_change_error"
        const val SizeExceedsLimitError = "413"
        const val MissingRequestParamsError = "missing_params_error"
        const val MalformedAccessKey = "malformed_access_key_error"

        const val Unknown = "Unknown"
        const val ConnectionException = "Connection_exception"
        const val NotEnabled = "ServiceUnavailable"
        const val NotAvailable = "connection_not_available_error"
        const val EmptyResponse = "Empty response"
        const val ConversationNotFound = "Conversation_not_found"
        const val OutOfMemoryError = "OutOfMemoryError"

        @JvmStatic
        fun emptyError(): SdkError {
            // Each call builds a new instance whose reason falls back to the Unknown default.
            return SdkError(EmptyError)
        }

        @JvmStatic
        fun isConversationErrorCode(code: String?): Boolean =
            code != null && (ConversationCreationError.equals(code) || ConversationNotFound.equals(code))
    }
}
