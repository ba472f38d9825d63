/*
 * A tap on this registration link span logs its own analytics event, then opens
 * TermsOfServiceWebPageActivity under the terms-of-service title.
 */
package co.uk.zaltevel.android

import android.view.View
import co.uk.zaltevel.android.termsOfService.TermsOfServiceWebPageActivity
import co.uk.zaltevel.android.ui.ColoredLinkSpan

internal class TermsOfServiceLinkClickListener(private val activity: RegisterActivity) :
    ColoredLinkSpan(activity) {

    override fun onClick(widget: View) {
        activity.eventTracker.track("registration_registerToS_termsOfService_select", null)
        // Passes 0 where PrivacyPolicyLinkClickListener passes 1, with the same title string and
        // null last argument.
        activity.startActivity(
            TermsOfServiceWebPageActivity.createIntent(
                activity,
                activity.getString(R.string.terms_of_service),
                0,
                null
            )
        )
    }
}
