/*
 * Shows a dismissible upsell banner whose visibility depends on a remote config flag and on a
 * per-type dismissal flag kept in app preferences. The banner type comes from a styled attribute
 * and is matched against two localized strings. shouldShow maps each type to a preference key, and
 * markDismissed writes that same key for the type, so a dismissed banner stays hidden. Both
 * closing paths, the close button and a tap on the text, track an analytics event, hide the layout
 * and then record the dismissal.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.StyleableResourceIds
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

class CorporateUpsellBanner : ConstraintLayout {

    private lateinit var eventTracker: CompositeEventTracker
    private var bannerText: TextView? = null
    private var bannerTitle: TextView? = null
    private var closeButton: ImageView? = null
    private lateinit var layout: View

    /**
     * Banner types are compared with these localized strings, so the attribute value must equal
     * one of them exactly.
     */
    private val accountReceiptsText: String
    private val nearbyText: String

    private var bannerType: String? = null
    private lateinit var settings: AppPreferences
    private val remoteConfig = RemoteConfig.getInstance()

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet, 0) {
        accountReceiptsText = context.getString(R.string.prompt_account_receipts)
        nearbyText = context.getString(R.string.choose_location_nearby)
        eventTracker = CompositeEventTracker.getInstance(context)

        layout = LayoutInflater.from(context).inflate(R.layout.item_corporate_upsell_banner, this, true)
        settings = AppPreferences(context)

        bannerText = layout.findViewById(R.id.banner_text)
        bannerTitle = layout.findViewById(R.id.banner_title)
        closeButton = layout.findViewById(R.id.close_button)

        val typedArray = context.theme.obtainStyledAttributes(attributeSet, StyleableResourceIds.secondAttrIds, 0, 0)
        bannerTitle?.text = typedArray.getString(2)

        // If attribute 1 is absent, the default message resource is used. The chosen string
        // receives the app name as its format argument.
        val unity = typedArray.getResourceId(
            1,
            R.string.corporate_upsell_banner_message
        )
        bannerText?.let {
            val message = context.resources.getString(unity, context.resources.getString(R.string.app_name))

            val noopSpan = NoOpClickableSpan(context.applicationContext)
            val clickableMessage = SpannableString(message)
            clickableMessage.setSpan(noopSpan, 0, message?.length ?: 0, 0)
            it.text = clickableMessage
        }

        bannerType = typedArray.getString(0)
        typedArray.recycle()
        closeButton?.setOnClickListener { onDismissClick(it) }

        // Visibility is decided once here from shouldShow. Later changes go through
        // setVisibleState, which checks shouldShow again.
        layout.visibility = if (shouldShow()) View.VISIBLE else View.GONE
    }

    private fun markDismissed() {
        // This pairing mirrors shouldShow: the nearby type stores corpDialogReceiptsDismissed and
        // the receipts type stores corpDialogNearbyDismissed. Any other type writes nothing,
        // although apply still runs.
        if (bannerType == nearbyText) {
            settings.editor.putBoolean("corpDialogReceiptsDismissed", true)
        } else if (bannerType == accountReceiptsText) {
            settings.editor.putBoolean("corpDialogNearbyDismissed", true)
        }
        settings.editor.apply()
    }

    private fun onDismissClick(view: View) {
        eventTracker.track("corp_upsell_banner_dismissed", null)
        layout.visibility = View.GONE
        markDismissed()
    }

    private fun onBannerTap(dialogCallback: (() -> Unit), view: View) {
        eventTracker.track("corp_upsell_banner_tapped", null)
        // The caller's callback runs before the banner hides and before the dismissal is saved.
        dialogCallback.invoke()
        layout.visibility = View.GONE
        markDismissed()
    }

    fun shouldShow(): Boolean {
        // The remote flag is read on every call, so a new config value takes effect the next time
        // visibility is evaluated.
        val remoteConfigSaysShow = remoteConfig.getBoolean("show_corporate_upsell")

        // A null or unrecognized banner type is never shown.
        return when (bannerType) {
            accountReceiptsText -> {
                if (!settings.preferences.getBoolean("corpDialogNearbyDismissed", false) && remoteConfigSaysShow) true
                else false
            }
            nearbyText -> {
                if (!settings.preferences.getBoolean("corpDialogReceiptsDismissed", false) && remoteConfigSaysShow) true
                else false
            }
            else -> false
        }
    }

    fun setOnBannerClickListener(listener: () -> Unit) {
        // Only taps on the message text trigger the listener. Calling this again replaces the
        // earlier listener.
        bannerText?.setOnClickListener { this.onBannerTap(listener, it) }
    }

    fun setVisibleState(isVisible: Boolean) {
        // The banner is dismiss-able so we shouldn't make it visible if the show logic says we shouldn't.

        layout.visibility = if (shouldShow() && isVisible) View.VISIBLE else View.GONE
    }
}
