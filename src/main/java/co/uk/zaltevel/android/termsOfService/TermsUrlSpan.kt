/*
 * Link span for the terms agreement screen: a click records a tracking event, then opens the
 * span's URL through the held activity's router.
 */
package co.uk.zaltevel.android.termsOfService

import android.content.Context
import android.text.style.URLSpan
import android.view.View
import co.uk.zaltevel.android.ui.ColoredLinkSpan

class TermsUrlSpan(
        private val activity: TermsOfServiceAgreementActivity,
        private val span: URLSpan,
        context: Context
) : ColoredLinkSpan(context) {

    override fun onClick(v: View) {
        activity.eventTracker.track("registration_registerToS_parkingLocator_select", null);
        activity.router.openUrl(activity, span.url)
    }

}
