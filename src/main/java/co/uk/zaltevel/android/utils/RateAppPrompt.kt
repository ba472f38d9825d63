/*
 * Runs a two-step in-app review flow and stores the answer in shared preferences.
 * showEnjoyingPrompt asks whether the user enjoys the app. "No" opens the unhappy-review feedback
 * screen. "Yes" opens a second, non-cancelable popup that asks for a rating; accepting it sends an
 * app-info request and opens the store listing. Each answer goes to saveReviewResponse as a code
 * (1 agreed to rate, 2 not enjoying, 3 dismissed or declined) with the time it was given, and each
 * step is tracked through CompositeEventTracker.
 */
package co.uk.zaltevel.android.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SendFeedbackActivity
import co.uk.zaltevel.android.dialogs.PopupDialog
import app.api.PayRequest
import app.account.request.AppInfoRequest
import app.events.RxHelper
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Calendar

class RateAppPrompt(private val context: Context) {
    /**
     * Assigned at the start of showEnjoyingPrompt; every listener that reads it is created later
     * in that same call.
     */
    private lateinit var eventTracker: CompositeEventTracker

    /**
     * Saves to shared preferences the response to the review request.
     *
     * @param response - The response received.
     */
    private fun saveReviewResponse(response: Int) {
        val today = Calendar.getInstance()
        // This is the same preferences file name LogoutHelper clears, but ReviewResponse and
        // ReviewDate are not in its list, so they survive logout.
        val preferences = context.getSharedPreferences(
            "${context.packageName}_preferences",
            Context.MODE_PRIVATE
        )
        // Milliseconds since the epoch at the moment of the answer.
        val date = today.time.time
        with(preferences.edit()) {
            putInt("ReviewResponse", response)
            putLong("ReviewDate", date)
            // apply saves in the background, so the call returns without waiting for the disk
            // write.
            apply()
        }
    }

    /**
     * Shows the popup asking if the user is enjoying the app.
     */
    fun showEnjoyingPrompt() {
        eventTracker = CompositeEventTracker.getInstance(context)
        val builder = PopupDialog.PopupDialogBuilder(context).apply {
            title = context.getString(
                R.string.are_you_enjoying_the_app,
                "ParkPal"
            )
            cancelable = true
            canceledOnTouchOutside = true
            cancelable = true
            // Runs when the dialog is cancelled, which cancelable and canceledOnTouchOutside allow
            // through back or an outside touch.
            cancelListener = DialogInterface.OnCancelListener {
                eventTracker.track("enjoying_the_app_dialog_dismissed", null)
            }
            // Dismissing records code 3, the same code as declining to rate in the second dialog.
            setNeutralButton(R.string.dismiss) { dialog, _ ->
                saveReviewResponse(3)
                dialog?.cancel()
            }
            // Not enjoying records 2 and sends the user to feedback instead of the store.
            setNegativeButton(R.string.no) { _, _ ->
                eventTracker.track("enjoying_the_app_dialog_no", null)
                saveReviewResponse(2)
                context.startActivity(
                    SendFeedbackActivity.getIntentForUnhappyReview(context)
                )
            }
            setPositiveButton(R.string.yes) { _, _ ->
                eventTracker.track("enjoying_the_app_dialog_yes", null)
                // Inflated with no parent so it can be handed to the second dialog as its custom
                // view.
                var reviewDialogView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_rate_the_app, null, false).apply {
                        findViewById<TextView>(R.id.title).setText(R.string.happy_to_hear_it)
                        findViewById<TextView>(R.id.message).setText(R.string.rate_the_app_on_google_play)
                        // Always true in this build
                        if ("zaltevel" == "zaltevel") {
                            // The header image is looked up by name at run time; getIdentifier
                            // returns 0 when no such drawable exists, and the image view is then
                            // left as the layout defines it.
                            val imageResId = context.resources.getIdentifier(
                                "zaltevel_stars",
                                "drawable",
                                context.packageName
                            )
                            if (imageResId != 0) {
                                findViewById<ImageView>(R.id.header_image).apply {
                                    setImageResource(imageResId)
                                    visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                PopupDialog.PopupDialogBuilder(context).run {
                    customView = reviewDialogView
                    wrapWidth = true
                    cancelable = false
                    setNegativeButton(R.string.rate_the_app_no_thanks) { _, _ ->
                        eventTracker.track("rate_the_app_declined", null)
                        saveReviewResponse(3)
                    }
                    setPositiveButton(R.string.rate_the_app_yes) { _, _ ->
                        eventTracker.track("rate_the_app_accepted", null)
                        saveReviewResponse(1)
                        val requestBody = AppInfoRequest().apply {
                            setInterface("ParkPal")
                            setAppVersion("7.37.2.0")
                        }
                        // The app-info request runs on an IO thread and its result goes to
                        // RxHelper's subscriber; the store is opened without waiting for it.
                        PayRequest(context, requestBody).execute()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(RxHelper.createObservable())
                        // Send to Play Store
                        val appPackageName =
                            if ("zaltevel" == "zaltevel") "co.uk.zaltevel.android"
                            else context.applicationContext.packageName
                        // A web URL for the store listing; ACTION_VIEW lets the system pick which
                        // app opens it.
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data =
                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        }
                        context.startActivity(intent)
                    }
                    show()
                }
            }
        }
        builder.create().apply {
            setNeutralTextColor(ContextCompat.getColor(context, R.color.grey))
            show()
        }
        eventTracker.track("enjoying_the_app_dialog_shown", null)
    }
}
