/*
 * Shows the parking zone picked for a first booking: its bold-numbered title, operator, notes,
 * cover image and, when eligible, an embedded autopay panel. On activity creation, intent extras
 * can redirect to the park-again or favourite flows before the zone is observed. After that, each
 * zone emission rebinds every view, may embed FragmentAutopay and may start a permit check that
 * puts a loader on the next button. The prices link logs an analytics event and then opens a
 * bottom sheet with the zone. eventTracker is set only in onActivityCreated, so the prices handler
 * relies on that having run first.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.newbooking.FragmentAutopay
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.ui.RoundedCornersTransform
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.InformationMessageView
import co.uk.zaltevel.android.widgets.TextViewLoader
import com.squareup.picasso.Picasso
import app.account.model.ImageInfo
import app.account.model.ParkingZone

class FirstBookingLocationFragment : Fragment(){

    private val viewModel: FirstBookingViewModel by activityViewModels()
    private val zoneUtils = ZoneUtils()
    private lateinit var operatorImageView: ImageView
    private lateinit var operatorTableRow: TableRow
    private lateinit var operatorTextView: TextView
    private lateinit var zoneTitleTextView: TextView
    private lateinit var zoneNotesView: InformationMessageView
    private lateinit var operatorNotesView: InformationMessageView
    private lateinit var eventDayNotesView: InformationMessageView
    private lateinit var nextButton: Button
    /**
     * Assigned in onActivityCreated and read by onPricesClicked.
     */
    private lateinit var eventTracker: CompositeEventTracker

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val binding = inflater.inflate(R.layout.fragment_first_booking_location, container, false)

        operatorImageView = binding.findViewById(R.id.operatorImage)
        operatorTableRow = binding.findViewById(R.id.operatorTableRow)
        zoneTitleTextView = binding.findViewById(R.id.zoneTitle)
        operatorTextView = binding.findViewById(R.id.operatorName)
        zoneNotesView = binding.findViewById(R.id.zoneNotes)
        operatorNotesView = binding.findViewById(R.id.operatorNotes)
        eventDayNotesView = binding.findViewById(R.id.eventDayNotes)
        nextButton = binding.findViewById(R.id.nextButton)

        nextButton.setOnClickListener(LocationNextClickListener(this))


        val pricesLink = binding.findViewById<View>(R.id.pricesLink)
        // findViewById returns null when the layout has no such view, so the listener is attached
        // only when the link exists.
        pricesLink?.setOnClickListener { onPricesClicked(it) }

        return binding
    }

    /**
     * Zone number and operator name are sent as they are, which can be null if no zone has been
     * emitted yet.
     */
    private fun onPricesClicked(view: View)
    {
        val trackerParams = EventPropertiesBuilder()
        trackerParams.putString(
            "Zone number",
            viewModel.zone.value?.zoneNumber
        )
        trackerParams.putString(
            "Operator ID",
            viewModel.zone.value?.operatorName
        )
        trackerParams.putString("Flow type", "New")
        trackerParams.putString("First time parking", "Yes")
        eventTracker.track(
            "view_pricing",
            trackerParams.getParams()
        )

        // The bottom sheet receives the current zone, possibly null, under the key "zone".
        val data = bundleOf("zone" to viewModel.zone.value)

        findNavController().navigate(R.id.action_locationPage_to_pricesBottomSheet, data)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When the fragment is detached, all setup is skipped, including the tracker assignment.
        val activity = activity ?: return

        eventTracker = CompositeEventTracker.getInstance(activity)

        activity.intent?.run {
            // Only a non-empty extend date redirects to the park-again flow, and the early return
            // skips zone observation.
            getStringExtra("KEY_EXTEND_START_DATE_UTC")?.let { extendStartDateUtc ->
                if (extendStartDateUtc.isNotEmpty()) {
                    findNavController().navigate(R.id.action_locationPage_to_parkAgainLoad)
                    return
                }
            }

            if (hasExtra("KEY_BOOK_WITH_FAVOURITE")) {
                // The extra is removed before navigating, so the favourite redirect is taken once
                // per intent rather than every time this page is recreated.
                removeExtra("KEY_BOOK_WITH_FAVOURITE")
                findNavController().navigate(R.id.action_locationPage_to_loadFavouritePage)
                return
            }
        }

        viewModel.zone.observe(viewLifecycleOwner, Observer { zone ->
            bindZone(activity, zone)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == AUTOPAY_ACTIVATED && resultCode == Activity.RESULT_OK) {
          // Re-checks autopay after the activity started under AUTOPAY_ACTIVATED reports success;
          // the !! assumes a zone has already been loaded.
          showAutopayIfEligible(viewModel.zone.value!!)
        }
    }

    private fun bindZone(activity: FragmentActivity, zone: ParkingZone) {
        val zoneTitle = zoneUtils.getLocationText(requireContext(), zone)
        val spannedZoneTitle = SpannableString(zoneTitle).apply {
            // Bolds the first zoneNumber.length characters of the title; for example, zone number
            // "1234" bolds characters 0 to 3.
            setSpan(StyleSpan(Typeface.BOLD), 0, zone.zoneNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        zoneTitleTextView.text = spannedZoneTitle
        if (zone.operatorName.isNullOrBlank()) {
            operatorTableRow.visibility = View.GONE
        } else {
            operatorTextView.text = zone.operatorName
            operatorTableRow.visibility = View.VISIBLE
        }

        if (zone.zoneInfoNotes.isNullOrBlank()) {
            zoneNotesView.visibility = View.GONE
        } else {
            // htmlEncode escapes characters such as < and & before the text is passed to
            // setMessage.
            zoneNotesView.setMessage(TextUtils.htmlEncode(zone.zoneInfoNotes))
            zoneNotesView.visibility = View.VISIBLE
        }

        if (zone.operatorInfoNotes.isNullOrBlank()) {
            operatorNotesView.visibility = View.GONE
        } else {
            operatorNotesView.setMessage(TextUtils.htmlEncode(zone.operatorInfoNotes))
            operatorNotesView.visibility = View.VISIBLE
        }

        if (zone.zoneEventNotes.isNullOrBlank()) {
            eventDayNotesView.visibility = View.GONE
        } else {
            eventDayNotesView.setMessage(TextUtils.htmlEncode(zone.zoneEventNotes))
            eventDayNotesView.visibility = View.VISIBLE
        }

        if (zone.operatorCoverImageUrls != null && !zone.operatorCoverImageUrls.isEmpty()) {
            var optimalImage: ImageInfo? = null

            // Pick the narrowest cover image.
            for (image in zone.operatorCoverImageUrls) {
                // A strict less-than keeps the first image of equal width; for widths 640, 320 and
                // 320, the first 320-wide image is chosen.
                if (optimalImage == null || image.width < optimalImage.width) {
                    optimalImage = image
                }
            }

            // When the chosen image has no URL, nothing is loaded and the image view keeps its
            // current visibility.
            optimalImage?.url?.let {
                val requestCreator = Picasso.get().load(it)
                val cornerRadius = resources.getDimension(R.dimen.small_card_border_radius)
                requestCreator.transform(RoundedCornersTransform(cornerRadius, 0.0f))
                requestCreator.into(operatorImageView, null)
                operatorImageView.visibility = View.VISIBLE
            }
        }

        showAutopayIfEligible(zone)

        val permitId = activity.intent?.getStringExtra("KEY_PERMIT_ID")
        // The permit check runs for permit-only zones, zones with permits, or when the intent
        // carries a permit id, and only if the session has no permit yet. SpinnerHideObserver
        // receives the loader that is started on the next button.
        if ((zone.isPermitOnly || zone.isHasPermits || permitId != null) && viewModel.sessionBuilder.permit.value == null) {
            val spinner = TextViewLoader(nextButton)
            spinner.startLoading()

            viewModel.checkApplicablePermit(permitId).observe(viewLifecycleOwner, SpinnerHideObserver(spinner))
        }
    }

    private fun showAutopayIfEligible(zone: ParkingZone) {
        // Autopay is offered only when the remote flag is on, the zone charges by stop-start and
        // autoPayEnabled is non-null and true.
        if (RemoteConfig.getInstance().getBoolean("show_autopay") &&
            zone.chargeMethod == ActionType.STOPSTART.value &&
            zone.autoPayEnabled != null
            && zone.autoPayEnabled) {
           val transaction = childFragmentManager.beginTransaction()
            val autopayFragment : Fragment = FragmentAutopay()
            autopayFragment.arguments = Bundle().apply {
                putString("tag_param_operator_id", zone.operatorId)
            }
            transaction.replace(R.id.autopay_content, autopayFragment, FragmentAutopay::class.java.simpleName)
            // commitNow attaches the fragment synchronously, so requireView on the next line finds
            // its view.
            transaction.commitNow()

            val autopay : View = autopayFragment.requireView()
            autopay.findViewById<View>(R.id.autopay_main_content).setPadding(0, 0 ,0,0)
            // While the autopay panel is shown, the next button is hidden.
            nextButton.visibility = View.GONE

        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult to spot a completed autopay activation.
         */
        private const val AUTOPAY_ACTIVATED = 5
        const val DEFAULT_VALUE = 0
    }
}
