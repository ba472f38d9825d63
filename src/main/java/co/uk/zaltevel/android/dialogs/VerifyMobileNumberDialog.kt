/*
 * Asks for a verification code sent to a mobile number and reports the outcome through three
 * subjects: verifiedSubject on a successful check, resendSubject when the highlighted part of the
 * resend text is tapped, and cancelSubject on cancel. The verify button checks the trimmed input
 * locally, disables itself and sends the code in a VerificationRequest. Both response paths enable
 * the button again, and a failure shows an error on the input. Dismissing the dialog unsubscribes
 * any request still pending.
 */
package co.uk.zaltevel.android.dialogs

import payloads.VerificationRequest
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import responses.ResponseError
import co.uk.zaltevel.android.R
import requests.VerifyRequest
import databinding.VerifyMobileBinding
import jn.b_2
import spans.ClickableLinkSpan
import wm.k_2

class VerifyMobileNumberDialog(context: Context) : AlertDialog(context) {

    /**
     * Each subject carries Void and is fed null, so subscribers react to the event alone.
     */
    val verifiedSubject = b_2.a0<Void>()
    val resendSubject = b_2.a0<Void>()
    val cancelSubject = b_2.a0<Void>()

    private val binding = VerifyMobileBinding.inflate(layoutInflater)
    private var verifyRequest: k_2? = null

    init {
        setView(binding.root)

        // Listeners
        setOnDismissListener { d ->
            verifyRequest?.unsubscribe()
        }

        // Dismissing first also unsubscribes any pending verification through the dismiss
        // listener, and only then is cancel signalled.
        binding.cancelButton.setOnClickListener { v ->
            dismiss()
            cancelSubject.i(null)
        }
        binding.verifyButton.setOnClickListener { v ->
            val code = binding.codeInput.text.toString().trim()
            // Invalid input leaves the button enabled and shows the error that isCodeValid set.
            if (isCodeValid(code)) {
                binding.verifyButton.isEnabled = false
                // The request sends the trimmed text as entered, so leading zeros are kept.
                requestVerification(code)
            }
        }

        // The clear button only removes the error marker and leaves the typed text in place.
        binding.clearButton.setOnClickListener { v -> binding.codeInput.error = null }

        val resendText = binding.dialogVerifyMobileResend
        val resendString = context.getString(R.string.dialog_verify_mobile_number_resend)
        val highlightString = context.getString(R.string.dialog_verify_mobile_number_resend_string_to_highlight)
        // The bold, clickable and coloured spans all start where highlightString begins, since the
        // finish index minus its length equals the start index, and they run to the end of
        // resendString. For example, a 30-character text whose highlight starts at index 20 gets
        // spans over characters 20 to 30.
        val subStringTagStartIndex = resendString.indexOf(highlightString)
        val subStringTagFinishIndex = subStringTagStartIndex + highlightString.length
        val ss = SpannableString(resendString)

        // Set styles for resend link
        val bss = StyleSpan(Typeface.BOLD)
        ss.setSpan(bss, subStringTagFinishIndex - highlightString.length, resendString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        run {
            // Built on the application context; a tap publishes on resendSubject and leaves the
            // dialog open.
            val cs = object : ClickableLinkSpan(context.getApplicationContext()) {
                override fun onClick(textView: View) {
                    resendSubject.i(null)
                }
            }
            ss.setSpan(cs, subStringTagFinishIndex - highlightString.length, resendString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        run {
            val fcs = ForegroundColorSpan(ContextCompat.getColor(context, R.color.brand_purple))
            ss.setSpan(fcs, subStringTagFinishIndex - highlightString.length, resendString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        // LinkMovementMethod lets the clickable span receive taps, and the transparent highlight
        // colour hides the press tint.
        resendText.highlightColor = Color.TRANSPARENT
        resendText.movementMethod = LinkMovementMethod.getInstance()
        resendText.setText(ss)

    }

    /**
     * Runs all three checks and keeps the last error set: not an integer, then shorter than 3,
     * then empty, so an empty code ends with the required-field message. For example, "12" parses
     * but is too short, "abcd" fails only the parse, and "9999999999" is too large for parseInt
     * and is rejected.
     */
    private fun isCodeValid(verificationCode: String?): Boolean {
        var valid = true
        binding.codeInput.setError(null)
        try {
            Integer.parseInt(verificationCode)
        } catch (e: NumberFormatException) {
            valid = false
            binding.codeInput.setError(context.getString(R.string.dialog_verify_mobile_invalid_verify_code))
        }

        if (verificationCode?.length!! < 3) {
            binding.codeInput.setError(context.getString(R.string.dialog_verify_mobile_invalid_verify_code))
            valid = false
        }

        if (TextUtils.isEmpty(verificationCode)) {
            binding.codeInput.setError(context.getString(R.string.error_field_required))
            valid = false
        }
        return valid
    }

    private fun requestVerification(code: String) {
        val request = VerificationRequest()
        request.verificationCode = code
        // The first lambda handles the response and the second handles any throwable; both end by
        // enabling the verify button that the click listener disabled.
        verifyRequest = VerifyRequest(context, request).request()
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response ->
                if (response.isSuccess) {
                    // Success publishes on verifiedSubject but leaves the dialog showing; closing
                    // it is left to subscribers.
                    verifiedSubject.i(null)
                } else {
                    //Something went wrong
                    val errors : List<ResponseError>? = response.errors

                    // Only the first ResponseError's message is shown; a null or empty error list
                    // falls back to the generic message.
                    if (errors != null) {
                        if (errors.size > 0) {
                            binding.codeInput.setError(errors.get(0).message)
                        } else {
                            //Generic error
                            binding.codeInput.setError(context.getString(R.string.generic_sorry_error))
                        }
                    } else {
                        binding.codeInput.setError(context.getString(R.string.generic_sorry_error))
                    }
                }
                binding.verifyButton.isEnabled = true
            }, { _ ->
                //Something went wrong
                binding.codeInput.setError(context.getString(R.string.generic_sorry_error))
                binding.verifyButton.isEnabled = true
            })
    }

    fun setMobileNumber(mobileNumber: String) {
        // The number fills the format argument of the message string.
        binding.messageText.text = context.getString(R.string.dialog_verify_mobile_number_msg, mobileNumber)
    }

    @Keep
    companion object {
    }
}
