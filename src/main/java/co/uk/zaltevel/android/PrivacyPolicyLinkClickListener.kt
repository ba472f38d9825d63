/*
 * A tap on this registration link span logs an analytics event, then opens
 * TermsOfServiceWebPageActivity under the terms-of-service title.
 */
package co.uk.zaltevel.android

import android.view.View
import co.uk.zaltevel.android.termsOfService.TermsOfServiceWebPageActivity
import co.uk.zaltevel.android.ui.ColoredLinkSpan

internal class PrivacyPolicyLinkClickListener(
    private val activity: RegisterActivity
) : ColoredLinkSpan(activity) {

    override fun onClick(view: View) {
        activity.eventTracker.track("registration_registerToS_privacyPolicy_select", null)
        // Passes 1 where TermsOfServiceLinkClickListener passes 0; no other argument differs.
        activity.startActivity(
            TermsOfServiceWebPageActivity.createIntent(
                activity,
                activity.getString(R.string.terms_of_service),
                1,
                null
            )
        )
    }
}
