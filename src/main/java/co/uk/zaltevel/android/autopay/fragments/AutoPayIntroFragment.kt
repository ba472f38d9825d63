/*
 * Shows the AutoPay intro screen. It hides the header image on small screens, and two boolean
 * extras on the launching intent set the title, the subtitle or activation warning, and button
 * visibility. When registered, the start and map buttons are hidden. When not, both are shown, and
 * arriving from a zone swaps the subtitle for the warning. The two buttons navigate to the map and
 * vehicle destinations, and the start tap is also tracked.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import co.uk.zaltevel.android.utils.DialogUtils
import databinding.AutoPayIntroFragmentBinding

class AutoPayIntroFragment : Fragment() {

    /**
     * Scoped to this fragment through viewModels(), so it is not the instance held by the
     * activity.
     */
    private val autoPayViewModel: AutoPayViewModel by viewModels()
    private var _binding: AutoPayIntroFragmentBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager adds the root to the container.
        _binding = AutoPayIntroFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(getString(R.string.autopay_page_title))
        val screenSize = DialogUtils.getScreenSize(context)
        // Below 5.0, as returned by DialogUtils.getScreenSize, the header image is set to GONE and
        // takes no layout space.
        if (screenSize < 5.0)
            binding.headerImage.visibility = View.GONE
        // Both extras default to false, so a launch without them shows the unregistered,
        // not-from-zone layout; with no activity or intent the inflated layout is left as is.
        activity?.intent?.run {
            updateTitleAndVisibility(
                getBooleanExtra("autopay_registered", false),
                getBooleanExtra("autopay_arrived_from_zone", false)
            )
        }
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.autopaySeeMapLocations.setOnClickListener(::onMapClicked)
        binding.autopayOnboardingStart.setOnClickListener(::onStartClicked)
    }

    private fun onMapClicked(view: View) {
        findNavController().navigate(R.id.intro_to_map)
    }

    private fun onStartClicked(view: View) {
        findNavController().navigate(R.id.intro_to_vehicle)
        autoPayViewModel.trackEvent("autopay_start_activation")
    }

    private fun updateTitleAndVisibility(isRegistered: Boolean, fromZone: Boolean) {
        // Example: registered and from a zone gives the tariff title, the ready-to-park subtitle
        // and no buttons.
        if (isRegistered) {
            binding.autopayOnboardingTitle.text =
                if (fromZone) getString(R.string.autopay_tariff_page_title)
                else getString(R.string.autopay_page_title)
            updateWarning(false, getString(R.string.autopay_ready_to_park))
            binding.autopayOnboardingStart.visibility = View.GONE
            binding.autopaySeeMapLocations.visibility = View.GONE
        } else if (!isRegistered) {
            // Only this branch shows the activation warning, which hides the brand subtitle.
            if (fromZone) {
                binding.autopayOnboardingTitle.text = getString(R.string.autopay_tariff_page_title)
                updateWarning(true)
            } else {
                binding.autopayOnboardingTitle.text = getString(R.string.autopay_page_title)
                updateWarning(false, getString(R.string.autopay_onboarding_subtitle))
            }
            binding.autopayOnboardingStart.visibility = View.VISIBLE
            binding.autopaySeeMapLocations.visibility = View.VISIBLE
        }
    }

    /**
     * Warning and brand subtitle always get opposite visibility; a null subtitle text leaves the
     * current text unchanged.
     */
    private fun updateWarning(
        showWarning: Boolean,
        newSubtitleText: String? = null
    ) {
        binding.apply {
            autopayActivationWarning.visibility = if (showWarning) View.VISIBLE else View.GONE
            autopayOnboardingBrandSubtitle.visibility = if (showWarning) View.GONE else View.VISIBLE
            newSubtitleText?.let { autopayOnboardingBrandSubtitle.text = it }
        }
    }
}
