/*
 * Hosts the location picker as a three-page swiper with tabs for nearby, recent and permit
 * locations, sharing a ChooseLocationViewModel scoped to the activity. When the view is created,
 * the fragment reads its arguments, builds the pager adapter and ties tabs to pages with
 * TabLayoutMediator. It then observes searchRadius and selects the tab at that index. When the
 * view is destroyed, it drops the binding and titles and clears the zone and permit selections
 * held by the shared view model.
 */
package co.uk.zaltevel.android.chooseLocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.binding.ChooseLocationMainBinding
import co.uk.zaltevel.android.viewModels.ChooseLocationViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ChooseLocationMainFragment : Fragment() {

    /**
     * Owner and factory both come from the activity, so every fragment of that activity that asks
     * this way gets the same instance, and it outlives this fragment's view.
     */
    private val viewModel by viewModels<ChooseLocationViewModel>(
        { requireActivity() },
        { requireActivity().defaultViewModelProviderFactory }
    )
    private var binding: ChooseLocationMainBinding? = null

    /**
     * Empty until onViewCreated fills it and null again after onDestroyView, so configureTab reads
     * it with a safe call.
     */
    private var tabTitles: Array<String?>? = arrayOfNulls(0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ChooseLocationMainBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        tabTitles = null
        // The activity-scoped model outlives this view, so clearing these means the next view
        // starts with no zone or permit selected.
        viewModel.zoneSelection.value = null
        viewModel.permitSelection.value = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order must match the pager positions: 0 nearby, 1 recent, 2 permits.
        tabTitles = arrayOf(
            context?.getString(R.string.choose_location_nearby),
            context?.getString(R.string.choose_location_recent),
            context?.getString(R.string.choose_location_permits)
        )

        binding!!.chooseLocationMain.isSaveEnabled = false // prevents view restoration of adapter

        var showCorpUpsell = false

        arguments?.let {
            showCorpUpsell = it.getBoolean(SHOW_CORP_UPSELL, false)
            val showPermitsTab = it.getBoolean(START_ON_PERMITS_TAB, false)
            if (showPermitsTab) {
                // searchRadius doubles as the tab index here: 2 is the permits page, and the
                // observer at the end of this method selects it.
                viewModel.searchRadius.value = 2
            }
        }

        if (isAdded) {
            // Starts at 1 and is raised to 2 by configureTab once any tab past the first is set
            // up.
            binding!!.chooseLocationMain.offscreenPageLimit = 1
            binding!!.chooseLocationMain.adapter = ChooseLocationPagerAdapter(
                childFragmentManager,
                lifecycle,
                showCorpUpsell
            )

            TabLayoutMediator(
                binding!!.tabLayout,
                binding!!.chooseLocationMain
            ) { tab, position: Int ->
                configureTab(tab = tab, position = position)
            }.attach()
        }

        // select the tab the view model points to
        viewModel.searchRadius.observe(viewLifecycleOwner) {
            selectTab(it)
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // The range check keeps the lookup within the three titles.
        if (position in 0..2) {
            tab.text = tabTitles?.get(position)
        }
        // once a tab other than the first is set up, keep all pages alive
        if (position != 0) {
            binding!!.chooseLocationMain.offscreenPageLimit = 2
        }
    }

    private fun selectTab(tab: Int?) {
        val tabLayout = binding!!.tabLayout
        // getTabAt returns null for an index outside the tabs, and then nothing is selected.
        val tabToJumpTo = tabLayout.getTabAt(tab!!)
        tabToJumpTo?.select()
    }

    @Keep
    companion object {
        /**
         * The adapter passes the same key to the nearby page as the literal "show_corp_upsell".
         */
        private const val START_ON_PERMITS_TAB = "start_on_permits_tab"
        private const val SHOW_CORP_UPSELL = "show_corp_upsell"
    }
}
