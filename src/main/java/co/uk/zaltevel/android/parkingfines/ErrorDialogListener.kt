package co.uk.zaltevel.android.parkingfines

import android.app.Activity
import co.uk.zaltevel.android.utils.UiUtils
import rx.functions.Action1

/**
 * Shows a failed request's message in a dialog on the given screen.
 */
internal class ErrorDialogListener(private val activity: Activity) : Action1<Throwable> {

    override fun call(error: Throwable) {
        UiUtils.showThrowableMessage(activity, error, false)
    }
}
