package co.uk.zaltevel.android

import android.view.View
import ctt.uk.co.api.zaltevel.rest.models.data.Session

/**
 * The clicked view's tag must hold a Session, or the cast throws.
 */
class SessionDetailClickListener(private val activity: SessionDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.startActivity(
            VatReceiptActivity.createIntent(
                activity,
                view.tag as Session,
                "Session Detail",
            ),
        )
    }
}
