/*
 * A link span in the account completion checkbox label that opens the terms of service web page
 * for the account passed to the activity.
 */
package co.uk.zaltevel.android.accountcompletion

import android.view.View

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.termsOfService.TermsOfServiceWebPageActivity
import co.uk.zaltevel.android.ui.ColoredLinkSpan

class TermsOfServiceDefaultSpan(private val activity: AccountCompletionActivity) : ColoredLinkSpan(activity) {
    override fun onClick(view: View) {
        val userAcc = activity.userProperties
        // Page index 0 is what sets this span apart from TermsOfServiceSpan. userAcc is null if
        // the activity received no account.
        val intent = TermsOfServiceWebPageActivity.createIntent(activity, activity.getString(R.string.terms_of_service), 0, userAcc)
        activity.startActivity(intent)
    }
}
