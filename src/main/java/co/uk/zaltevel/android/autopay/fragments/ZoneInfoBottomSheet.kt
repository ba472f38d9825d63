/*
 * Shows details of the zone held by the activity-scoped ZonesViewModel inside a bottom sheet whose
 * BottomSheetBehavior is also kept on that view model. When the view is created the sheet is
 * hidden. Each non-null zone update then fills the number, name, description and availability, and
 * rebinds the directions button. Close hides the sheet again and share passes the current zone to
 * ZoneSharer.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ctt.uk.co.api.zaltevel.rest.models.data.Zone
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.DirectionsLauncher
import co.uk.zaltevel.android.utils.ZoneSharer
import databinding.FragmentZoneInfoBottomSheetBinding
import extensions.bindNumber
import extensions.describe
import viewmodels.ZonesViewModel

class ZoneInfoBottomSheet : Fragment() {

    private var binding: FragmentZoneInfoBottomSheetBinding? = null
    private val viewModel by activityViewModels<ZonesViewModel>()

    private val navigator = DirectionsLauncher()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentZoneInfoBottomSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bsb = viewModel.bottomSheetBehavior
        // The sheet starts hidden. The behavior may not be set yet, in which case nothing happens.
        bsb?.state = BottomSheetBehavior.STATE_HIDDEN

        viewModel.zone.observe(
            viewLifecycleOwner,
            { zone -> showZone(zone) }
        )

        binding!!.closeButton.setOnClickListener { btnOnCloseButtonClicked(it) }
        binding!!.shareButton.setOnClickListener { btnOnShareZoneButtonClicked(it) }
    }

    private fun showZone(zone: Zone?) {
        if (zone == null) {
            return
        }

        binding!!.zoneNumber.bindNumber(zone)
        binding!!.locationName.text =
            getString(R.string.session_details_location_name_no_number, zone.zoneName, zone.zoneLocation)
        // The description uses the view model's location as it is at the time of this zone update.
        // It is not recomputed when the location changes later.
        binding!!.zoneDetails.text = zone.describe(context, viewModel.location.value)
        binding!!.availabilityView.setAvailability(zone)
        // The listener is replaced on every update, so directions always target the most recently
        // shown zone.
        binding!!.directionsButton.setOnClickListener { btnOnDirectionsButtonClicked(zone, it) }
    }

    private fun btnOnDirectionsButtonClicked(zone: Zone, view: View) {
        if (activity != null && !activity!!.isFinishing()) {
            // A zone with no latitude or longitude falls back to 0.0 for that coordinate.
            navigator.openDirections(activity!!, zone.latitude ?: 0.0, zone.longitude ?: 0.0)
        }
    }

    private fun btnOnCloseButtonClicked(view: View) {
        viewModel.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun btnOnShareZoneButtonClicked(view: View) {
        // Does nothing when no zone is currently set.
        viewModel.zone.value?.let { ZoneSharer.share(it, context) }
    }
}
