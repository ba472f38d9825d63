/*
 * A link span placed over the privacy link text in the checkbox label that opens the terms of
 * service web page with the activity's account.
 */
package co.uk.zaltevel.android.accountcompletion

import android.view.View

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.termsOfService.TermsOfServiceWebPageActivity
import co.uk.zaltevel.android.ui.ColoredLinkSpan

class TermsOfServiceSpan(private val activity: AccountCompletionActivity) : ColoredLinkSpan(activity) {
    override fun onClick(view: View) {
        val userAcc = activity.userProperties
        // Page index 1 is what sets this span apart from TermsOfServiceDefaultSpan. userAcc is
        // null if the activity received no account.
        val intent = TermsOfServiceWebPageActivity.createIntent(activity, activity.getString(R.string.terms_of_service), 1, userAcc)
        activity.startActivity(intent)
    }
}
