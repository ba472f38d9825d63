/*
 * Turns deep links into navigation intents. mapUriToIntent parses a URI on the app's own scheme
 * into a SplashScreenActivity intent carrying at most one "tag_goto_..." extra, either a boolean
 * flag or a zone id. copyNavigationExtras forwards that extra to another intent, and
 * buildTargetIntent reads it to build the MainActivity intent with that screen's own extra.
 * applyDynamicLink rewrites a dynamic link into the app-scheme form that mapUriToIntent
 * understands, and trackDeepLink reports the same link to the event tracker. The tag names must
 * match across these three methods, and copyNavigationExtras and buildTargetIntent test them in
 * the same priority order.
 */
package co.uk.zaltevel.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.annotation.Keep
import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SplashScreenActivity
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import java.util.Locale

class UriToIntentMapper {
    /**
     * Checks zone ids before mapUriToIntent puts them in the zone-details extra.
     */
    private val zoneIdChecker: BayNumberValidator = BayNumberValidator()

    private fun extractAfterZoneId(linkTypeId: String, link: String): String {
        return link.substring((link.indexOf(linkTypeId) + linkTypeId.length + 1).coerceAtMost(link.length))
    }

    /**
     * Uses the same computation as extractAfterZoneId.
     */
    private fun extractAfterLinkType(linkTypeId: String, link: String): String {
        return link.substring((link.indexOf(linkTypeId) + linkTypeId.length + 1).coerceAtMost(link.length))
    }

    /**
     * Copy the first navigation extra found on one Intent over to another.
     *
     * @param currentIntent The Intent object which we wish to copy data from.
     * @param newIntent The Intent object to copy data too.
     * @return The returned Intent with any appropriate copied data included.
     */
    fun copyNavigationExtras(currentIntent: Intent, newIntent: Intent): Intent {
        // The when stops at its first true branch, so at most one extra is copied, and earlier
        // tags win. Boolean flags are copied only when true.
        when {
            currentIntent.getBooleanExtra("tag_goto_sessions_page", false) -> {
                newIntent.putExtra("tag_goto_sessions_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_account_page", false) -> {
                newIntent.putExtra("tag_goto_account_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_map_page", false) -> {
                newIntent.putExtra("tag_goto_map_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_help_page", false) -> {
                newIntent.putExtra("tag_goto_help_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_receipts_page", false) -> {
                newIntent.putExtra("tag_goto_receipts_page", true)
            }
            // Zone details are tested by key presence rather than by value, and the string is
            // copied as found, even if it is null.
            currentIntent.hasExtra("tag_goto_zone_details") -> {
                newIntent.putExtra("tag_goto_zone_details", currentIntent.getStringExtra("tag_goto_zone_details"))
            }
            currentIntent.getBooleanExtra("tag_goto_refunds_page", false) -> {
                newIntent.putExtra("tag_goto_refunds_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_fines_page", false) -> {
                newIntent.putExtra("tag_goto_fines_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_discovery_page", false) -> {
                newIntent.putExtra("tag_goto_discovery_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_autopay_page", false) -> {
                newIntent.putExtra("tag_goto_autopay_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_autopay_direct_page", false) -> {
                newIntent.putExtra("tag_goto_autopay_direct_page", true)
            }
            currentIntent.getBooleanExtra("tag_goto_permits_page", false) -> {
                newIntent.putExtra("tag_goto_permits_page", true)
            }
        }
        // The passed newIntent is changed in place and returned.
        return newIntent
    }

    /**
     * Rewrites a dynamic link into a link on the app's own schema and sets it as the intent's data.
     */
    fun applyDynamicLink(context: Context, currentIntent: Intent, dynamicLinkUri: Uri?) : Intent {
        // Both codes are looked for in the lowercased URL text.
        val dynamicLinkZoneIdTypeCode = context.getString(R.string.dynamic_link_zoneid)
        val dynamicLinkLinkTypeTypeCode = context.getString(R.string.dynamic_link_linktype)

        // A null URI leaves the intent untouched.
        dynamicLinkUri?.let { uri ->
            val url = uri.toString().lowercase(Locale.ROOT)
            // The zone code is tested first, so a URL containing both codes is treated as a zone
            // link.
            if (url.contains(dynamicLinkZoneIdTypeCode)) {
                val zoneId = extractAfterZoneId(dynamicLinkZoneIdTypeCode, url)
                // For example, an extracted "42" gives "<schema>://zone/42", which mapUriToIntent
                // reads as host "zone" with segment "42". Everything after the code, including any
                // later query text, goes into the path.
                currentIntent.data =
                    Uri.parse(context.getString(R.string.schema) + "://zone/" + zoneId)
            } else if (url.contains(dynamicLinkLinkTypeTypeCode)) {
                // The extracted text becomes the host of the new URI. For example, "refunds" gives
                // "<schema>://refunds".
                val linkType = extractAfterLinkType(dynamicLinkLinkTypeTypeCode, url)
                currentIntent.data =
                    Uri.parse(context.getString(R.string.schema) + "://" + linkType)
            }
        }
        // The intent passed in is changed and returned, not copied.
        return currentIntent
    }

    /**
     * Map the incoming URI to a new [Intent] instance.
     */
    fun mapUriToIntent(context: Context, incomingUri: Uri?): Intent {
        // A SplashScreenActivity intent is always returned. Navigation extras are added only when
        // the URI has a scheme and a host and the scheme matches the app schema.
        return Intent(context, SplashScreenActivity::class.java).apply {
            if (incomingUri != null && !incomingUri.scheme.isNullOrEmpty() && !incomingUri.host.isNullOrEmpty()) {
                val currentSchema = context.getString(R.string.schema)
                // The !! assertions rely on the null-or-empty checks just above.
                val currentScheme = incomingUri.scheme!!.lowercase(Locale.ROOT)
                val currentHost = incomingUri.host!!.lowercase(Locale.ROOT)
                var url = incomingUri.toString()
                // Drop a trailing slash
                val lastCharacter = url.substring(url.length - 1)
                if (lastCharacter == "/") {
                    url = url.substring(0, url.length - 1)
                }
                // Only links of the form scheme://host/segment carry a last path segment
                val totalNumSlashes = url.length - url.replace("/", "").length
                var zoneIdOrSubHost: String? = null
                if (totalNumSlashes == 3) {
                    // This keeps the text from the last "/" on, and stripping the slash leaves
                    // "123". Any query text stays attached, for example "123?x=1", and is left to
                    // the zone check.
                    url =  url.substring(url.lastIndexOf("/"))
                    zoneIdOrSubHost = url.replace("/", "")
                }
                // An empty segment is normalised to null.
                if (zoneIdOrSubHost.isNullOrEmpty()) {
                    zoneIdOrSubHost = null
                }

                // The scheme is already lowercase, and the comparison ignores case. URIs on any
                // other scheme get no extras.
                when (currentSchema.equals(currentScheme, ignoreCase = true)) {
                    true -> {
                        // The host is matched exactly after lowercasing, and unknown hosts add
                        // nothing. "help" and "more" both lead to the help page.
                        when (currentHost) {
                            "sessions" -> putExtra("tag_goto_sessions_page", true)
                            "account" -> putExtra("tag_goto_account_page", true)
                            "map" -> putExtra("tag_goto_map_page", true)
                            "help", "more" -> putExtra("tag_goto_help_page", true)
                            "receipts" -> putExtra("tag_goto_receipts_page", true)
                            "zone" -> {
                                // A zone link without a valid id adds no extra, so
                                // buildTargetIntent later falls back to a plain MainActivity
                                // intent.
                                if (!zoneIdOrSubHost.isNullOrEmpty() && zoneIdChecker.isValid(zoneIdOrSubHost)) {
                                    putExtra("tag_goto_zone_details", zoneIdOrSubHost)
                                }
                            }
                            "refunds" -> putExtra("tag_goto_refunds_page", true)
                            "fines" -> putExtra("tag_goto_fines_page", true)
                            "discoverycentre" -> putExtra("tag_goto_discovery_page", true)
                            "autopay" -> putExtra("tag_goto_autopay_page", true)
                            "autopaydirect" -> putExtra("tag_goto_autopay_direct_page", true)
                            "permits" -> putExtra("tag_goto_permits_page", true)
                        }
                    }
                    false -> {}
                }
            }
        }
    }

    /**
     * Build the [MainActivity] intent for the page flagged in the given intent.
     */
    fun buildTargetIntent(context: Context?, currentIntent: Intent): Intent {
        // The first true branch wins, in the same order copyNavigationExtras uses.
        return when {
            currentIntent.getBooleanExtra("tag_goto_sessions_page", false) -> {
                MainActivity.createActiveSessionsIntent(context)
            }
            currentIntent.getBooleanExtra("tag_goto_account_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("ShowAccountTab", true)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_map_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    // The cast picks the Parcelable overload of putExtra, so a null Parcelable is
                    // stored under "ShowZoneOnMap".
                    putExtra("ShowZoneOnMap", null as Parcelable?)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_help_page", false) -> {
                MainActivity.createHelpTabIntent(context)
            }
            currentIntent.getBooleanExtra("tag_goto_receipts_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("showReceiptActivity", true)
                }
            }
            currentIntent.hasExtra("tag_goto_zone_details") -> {
                // hasExtra only proves that the key is present; the string value is then asserted
                // non-null with !!.
                val zoneId = currentIntent.getStringExtra("tag_goto_zone_details")!!
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("showZoneActivity", zoneId)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_refunds_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("ShowRefundsActivity", true)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_fines_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("ShowFinesActivity", true)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_discovery_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("ShowDiscoveryActivity", true)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_autopay_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("ShowAutoPayActivity", true)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_autopay_direct_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("ShowAutoPayDirectActivity", true)
                }
            }
            currentIntent.getBooleanExtra("tag_goto_permits_page", false) -> {
                Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("ShowPermitsTab", true)
                }
            }
            else -> {
                // With no recognised flag, this gives a MainActivity intent with no extras and no
                // CLEAR_TOP flag.
                Intent(context, MainActivity::class.java)
            }
        }
    }

    /**
     * Tracks a deep link event.
     */
    fun trackDeepLink(context: Context, eventTracker: CompositeEventTracker, dynamicLinkUri: Uri?) {
        // The codes and extraction match applyDynamicLink, so the tracked values match the
        // rewritten link.
        val dynamicLinkZoneIdTypeCode = context.getString(R.string.dynamic_link_zoneid)
        val dynamicLinkLinkTypeTypeCode = context.getString(R.string.dynamic_link_linktype)
        // A null URI tracks nothing.
        dynamicLinkUri?.let { uri ->
            val urlString = uri.toString().lowercase(Locale.ROOT)
            val props = EventPropertiesBuilder()
            // At most one of "Zone number" or "Deep Link Type" is added, with the zone code tested
            // first.
            when {
                urlString.contains(dynamicLinkZoneIdTypeCode) -> {
                    props.putString("Zone number", extractAfterZoneId(dynamicLinkZoneIdTypeCode, urlString))
                }
                urlString.contains(dynamicLinkLinkTypeTypeCode) -> {
                    props.putString("Deep Link Type", extractAfterLinkType(dynamicLinkLinkTypeTypeCode, urlString))
                }
            }
            // The full lowercased URL is always sent, whether or not either code matched.
            props.putString("Deep Link Full", urlString)
            eventTracker.track("deep_link_detected", props.params)
        }
    }

    @Keep
    companion object
}
