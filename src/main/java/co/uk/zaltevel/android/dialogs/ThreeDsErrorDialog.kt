/*
 * Turns a ThreeDs failure into an error popup. The throwable's type picks the title and message,
 * and the builder gets a Close button plus a call button when a call intent is given. The close,
 * call and cancel handlers each dismiss the dialog and then emit on dismissSubject. Construction
 * throws a NullPointerException if PaymentDefaults.helper is null, before any strings are read.
 */
package co.uk.zaltevel.android.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.booking.ThreeDsCancelThrowable
import co.uk.zaltevel.android.booking.ThreeDsCardinalThrowable
import co.uk.zaltevel.android.booking.ThreeDsErrorThrowable
import co.uk.zaltevel.android.booking.ThreeDsFailedThrowable
import co.uk.zaltevel.android.booking.ThreeDsTimeoutThrowable
import co.uk.zaltevel.android.utils.UiUtils
import rx.subjects.PublishSubject
import java.util.Objects
import androidx.core.content.ContextCompat

class ThreeDsErrorDialog(
    context: Context,
    callUsIntent: Intent?,
    throwable: Throwable
) : PopupDialog(context) {
    private var title: String? = null
    private var message: String? = null
    private val dismissSubject: PublishSubject<Void> = PublishSubject.create()

    init {
        Objects.requireNonNull(PaymentDefaults.helper)
        // The failed case and the three error kinds share the auth-failed message, formatted with
        // the contact number. They differ only in title: the failed case gets the no-token title
        // and the others the generic one.
        when (throwable) {
            is ThreeDsCancelThrowable -> {
                title = context.getString(R.string.threeds_error_user_cancelled_dialog_title)
                message = context.getString(R.string.threeds_error_user_cancelled_dialog_message)
            }
            is ThreeDsFailedThrowable -> {
                title = context.getString(R.string.threeds_error_no_token_dialog_title)
                message = context.getString(
                    R.string.threeds_error_auth_failed_dialog_message,
                    "01632 960 000"
                )
            }
            is ThreeDsCardinalThrowable,
            is ThreeDsTimeoutThrowable,
            is ThreeDsErrorThrowable -> {
                title = context.getString(R.string.threeds_error_generic_dialog_title)
                message = context.getString(
                    R.string.threeds_error_auth_failed_dialog_message,
                    "01632 960 000"
                )
            }
            else -> {
                // For any other throwable, the message extracted from it is shown.
                // TextUtils.isEmpty is true for both null and empty, and either falls back to the
                // generic error text.
                val apiMessage = UiUtils.extractApiErrorMessage(throwable)
                val err = if (TextUtils.isEmpty(apiMessage)) UiUtils.getGenericErrorMessage(context)
                else apiMessage
                title = context.getString(R.string.threeds_error_generic_dialog_title)
                message = err
            }
        }

        val builder = PopupDialogBuilder(context)
        builder.verticalActions = true
        builder.title = title
        builder.message = message
        builder.messageColor = ContextCompat.getColor(context, R.color.primary_content)
        builder.setNegativeButton(R.string.close) { di, _ -> onCloseClicked(di) }
        // A back press or an outside tap goes through onDialogCancelled, so each of the three
        // handlers ends in one dismissSubject emission.
        builder.cancelListener = DialogInterface.OnCancelListener { onDialogCancelled(it) }
        builder.cancelable = true
        builder.cancelable = true
        builder.canceledOnTouchOutside = true
        builder.linkifyMessage = true
        // Without an intent no positive button is set, which leaves Close as the only button
        // configured here.
        if (callUsIntent != null) {
            val callText = context.getString(R.string.update_required_dialog_call, "01632 960 000")
            val callListener = DialogInterface.OnClickListener { di, _ ->
                onCallUsClicked(context, callUsIntent, di)
            }
            builder.positiveText = callText
            builder.positiveListener = callListener
        }
        configure(builder)
    }

    private fun onCallUsClicked(context: Context, callIntent: Intent, dialog: DialogInterface) {
        // If no app can handle the intent, the exception is swallowed, and the dialog is still
        // dismissed and the subject still emits.
        try {
            context.startActivity(callIntent)
        } catch (e: ActivityNotFoundException) {
            // no call app available
        }
        dialog.dismiss()
        dismissSubject.onNext(null)
    }

    private fun onCloseClicked(dialog: DialogInterface) {
        dialog.dismiss()
        dismissSubject.onNext(null)
    }

    private fun onDialogCancelled(dialog: DialogInterface) {
        dialog.dismiss()
        dismissSubject.onNext(null)
    }
}
