package co.uk.zaltevel.android.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.account.model.PaymentCard
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import kotlin.math.hypot

/**
 * The name the Kotlin screens give the app's dialog and message helpers: information and error
 * popups with a close button, the error texts read from a failed call, and the display helpers
 * around them. The work is UiUtils's; a dialog is never shown on a missing or finishing activity.
 */
class DialogUtils {

    fun getCardIcon(card: PaymentCard): Int = UiUtils().getCardIcon(card)

    /**
     * Labels start hidden on screens smaller than 5 inches.
     */
    fun hideLabelsByDefault(context: Context): Boolean = getScreenSize(context) < 5.0

    companion object {

        @JvmStatic
        fun showAlert(activity: Activity?, message: String?) {
            activity?.let { UiUtils.showDialog(it, it.getString(R.string.info), message, false) }
        }

        /**
         * The close button calls the listener, if any, and dismisses the dialog.
         */
        @JvmStatic
        @JvmOverloads
        fun showAlert(context: Context?, title: String?, message: String?, listener: DialogInterface.OnClickListener? = null) {
            if (context == null || (context as? Activity)?.isFinishing == true) return
            PopupDialog.PopupDialogBuilder(context).apply {
                this.title = title
                this.message = message
                setPositiveButton(R.string.close, listener)
                show()
            }
        }

        @JvmStatic
        fun showTitledAlert(activity: Activity?, title: String?, message: String?, finish: Boolean) {
            UiUtils.showDialog(activity, title, message, finish)
        }

        @JvmStatic
        fun showErrorAlert(activity: Activity?, message: String?, finish: Boolean) {
            UiUtils.showMessageOrToast(activity, message, finish)
        }

        @JvmStatic
        fun showDialog(context: Context?, title: String?, message: String?, listener: DialogInterface.OnClickListener?) {
            showAlert(context, title, message, listener)
        }

        @JvmStatic
        fun showDialog(activity: Activity?, message: String?, finish: Boolean) {
            activity?.let { UiUtils.showDialog(it, it.getString(R.string.info), message, finish) }
        }

        /**
         * An empty message falls back to the generic error text.
         */
        @JvmStatic
        @JvmOverloads
        fun showErrorDialog(activity: Activity?, message: String, finish: Boolean = false) {
            UiUtils.showMessageOrToast(activity, message, finish)
        }

        /**
         * Shows the first error message of a failed call, or the generic error text.
         */
        @JvmStatic
        fun showErrorDialog(activity: Activity?, error: Throwable?, finish: Boolean) {
            UiUtils.showThrowableMessage(activity, error, finish)
        }

        @JvmStatic
        @JvmOverloads
        fun showMessage(activity: Activity?, message: String?, finish: Boolean = false) {
            UiUtils.showMessageOrToast(activity, message, finish)
        }

        @JvmStatic
        @JvmOverloads
        fun showError(activity: Activity?, message: String?, finish: Boolean = false) {
            UiUtils.showMessageOrToast(activity, message, finish)
        }

        /**
         * The first error message in a failed call's body, or null.
         */
        @JvmStatic
        fun messageFor(error: Throwable?): String? = UiUtils.extractApiErrorMessage(error)

        @JvmStatic
        fun getErrorMessage(error: Throwable?): String? = UiUtils.extractApiErrorMessage(error)

        /**
         * The no-connection text when offline, otherwise the generic error text.
         */
        @JvmStatic
        fun genericErrorMessage(context: Context?): String? = UiUtils.getGenericErrorMessage(context)

        @JvmStatic
        fun getGenericErrorMessage(context: Context?): String? = UiUtils.getGenericErrorMessage(context)

        @JvmStatic
        fun hideKeyboard(activity: Activity?) {
            activity?.let { UiUtils.hideKeyboard(it) }
        }

        /**
         * The screen's diagonal in inches; 0 without a context.
         */
        @JvmStatic
        fun getScreenSize(context: Context?): Double {
            val metrics = context?.resources?.displayMetrics ?: return 0.0
            return hypot(metrics.widthPixels / metrics.xdpi.toDouble(), metrics.heightPixels / metrics.ydpi.toDouble())
        }

        @JvmStatic
        fun getVehicleIcon(type: String?): Int = UiUtils.getVehicleIcon(type)
    }
}
