/*
 * On confirm, an empty field is rejected locally. Otherwise VerifyPasswordRequest runs on the io
 * scheduler and its result is handled on the main thread. A reply that is not successful, and an
 * error that still parses as RemainingAttemptsResponse with errors, both go to onRejected.
 * onRejected chooses between showing the message and emitting on lockedSubject. The confirmed
 * flag, set only on success, is what onDismiss checks, so dismissSubject fires for cancel,
 * lock-out or any other close, but not after a success. setLoading brackets each request and
 * disables the input while it runs.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.textwatchers.ErrorClearingWatcher
import co.uk.zaltevel.android.utils.UiUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import api.model.response.ErrorDetail
import api.model.response.RemainingAttemptsResponse
import app.account.request.PasswordRequest
import app.api.manager.ApiSessionServiceBase
import app.parking.client.data.remote.api.ParkingApi
import ctt.uk.co.api.zaltevel.rest.exception.ZalteVelApiException
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Asks for the account password before fingerprint login is turned on, and checks it with the
 * backend (POST user/verifypassword). A correct password is emitted on passwordSubject. When no
 * attempts are left, the error is emitted on lockedSubject. Leaving the sheet without a confirmed
 * password emits on dismissSubject.
 */
class ConfirmPasswordBottomsheet : BottomSheetDialogFragment() {

    val passwordSubject: PublishSubject<String> = PublishSubject.create()
    val lockedSubject: PublishSubject<ErrorDetail> = PublishSubject.create()
    /**
     * The type is nullable, so onDismiss emits through a safe call.
     */
    val dismissSubject: PublishSubject<Void?>? = PublishSubject.create()

    private lateinit var passwordLayout: TextInputLayout
    private lateinit var passwordEditText: TextInputEditText
    private lateinit var confirmButton: Button
    private lateinit var progressBar: ProgressBar
    /**
     * Kept so a new confirm or a dismiss can unsubscribe the pending request, after which its
     * result never reaches the views.
     */
    private var verifySubscription: Subscription? = null
    private var confirmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.confirm_password_bottomsheet, container, false)
        passwordLayout = view.findViewById(R.id.passwordInputLayout)
        passwordEditText = view.findViewById(R.id.passwordInputEditText)
        confirmButton = view.findViewById(R.id.confirm_button)
        progressBar = view.findViewById(R.id.progress_bar)
        view.findViewById<View>(R.id.cancel_button).setOnClickListener(DismissConfirmPasswordOnClickListener(this))
        confirmButton.setOnClickListener { onConfirmClicked() }
        passwordEditText.addTextChangedListener(ErrorClearingWatcher(passwordLayout))
        dialog?.setOnShowListener(ExpandSheetOnShowListener.INSTANCE)
        return view
    }

    private fun onConfirmClicked() {
        // Null text is treated like an empty field.
        val password = passwordEditText.text?.toString() ?: ""
        if (password.isEmpty()) {
            passwordLayout.error = getString(R.string.error_field_required)
            return
        }
        setLoading(true)
        // Any earlier request is dropped before a new one starts, so only the latest result is
        // handled.
        verifySubscription?.unsubscribe()
        verifySubscription = VerifyPasswordRequest(requireContext(), password).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onVerified(password, it) }, { onVerifyError(it) })
    }

    private fun onVerified(password: String, response: RemainingAttemptsResponse) {
        setLoading(false)
        if (response.isSuccess) {
            // Set before dismiss, so onDismiss sees the success and does not emit on
            // dismissSubject.
            confirmed = true
            passwordSubject.onNext(password)
            dismiss()
        } else {
            onRejected(response)
        }
    }

    private fun onVerifyError(throwable: Throwable) {
        setLoading(false)
        // A throwable of any other type, or a body that fails to parse, yields null, which takes
        // the generic-message branch below.
        val response = try {
            (throwable as? ZalteVelApiException)?.getErrorBody(RemainingAttemptsResponse::class.java)
        } catch (e: Exception) {
            null
        }
        // If the response is null or lists no errors, the throwable's own message is shown, with
        // the generic text as fallback. Otherwise the response is non-null, so the !! holds.
        if (response?.errors.isNullOrEmpty()) {
            passwordLayout.error = UiUtils.getErrorMessage(throwable, UiUtils.getGenericErrorMessage(context))
        } else {
            onRejected(response!!)
        }
    }

    /**
     * A wrong password leaves the sheet open with the server's message; with no attempts left the
     * error goes to lockedSubject and the sheet closes.
     */
    private fun onRejected(response: RemainingAttemptsResponse) {
        val error = response.errors?.firstOrNull()
        // Lock-out needs both an error entry and zero remaining attempts. With 2 attempts left the
        // message shows and the sheet stays open. With 0 attempts and an error, the error goes to
        // lockedSubject. With 0 attempts and no error entry, the generic message shows instead.
        if (error != null && response.remainingAttempts == 0) {
            lockedSubject.onNext(error)
            dismiss()
        } else {
            passwordLayout.error = error?.errorMessage ?: UiUtils.getGenericErrorMessage(context)
        }
    }

    private fun setLoading(loading: Boolean) {
        // INVISIBLE keeps the bar's space, so the layout does not shift while loading.
        progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        confirmButton.isEnabled = !loading
        passwordEditText.isEnabled = !loading
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancels a request still in flight, so its callbacks cannot touch views after the sheet
        // has closed.
        verifySubscription?.unsubscribe()
        if (!confirmed) {
            dismissSubject?.onNext(null)
        }
    }

    /** POST user/verifypassword with the session token. */
    private class VerifyPasswordRequest(context: Context, password: String) :
        ApiSessionServiceBase<RemainingAttemptsResponse>(context) {

        /**
         * The request body is built once, when the request object is created.
         */
        private val body = PasswordRequest().apply { setPassword(password) }

        override fun callApi(context: Context, api: ParkingApi): Observable<RemainingAttemptsResponse> =
            api.verifyPassword(SessionManager.getInstance(context).getAccessToken(), body)
    }
}
