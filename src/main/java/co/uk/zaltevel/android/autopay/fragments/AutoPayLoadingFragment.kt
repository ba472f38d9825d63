/*
 * Shows a loading view until the activity-scoped auto-pay view model reports its state, then
 * routes onward. Observation starts in onViewCreated and is tied to the view lifecycle. A loaded
 * state picks a navigation destination from registration, current screen and card count, while an
 * error shows a dialog whose button finishes the host activity.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import page.AutoPayPage
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import co.uk.zaltevel.android.utils.DialogUtils
import databinding.AutoPayLoadingBinding
import state.AutoPayState

class AutoPayLoadingFragment : Fragment() {

    private var binding: AutoPayLoadingBinding? = null

    /**
     * Throws IllegalStateException if called before onCreateView has set the binding.
     */
    private fun getBinding(): AutoPayLoadingBinding {
        return checkNotNull(binding)
    }

    /**
     * Scoped to the activity, so fragments in the same activity share this instance and its state.
     */
    private val viewModel: AutoPayViewModel by activityViewModels()

    private fun handleState(state: AutoPayState?) {
        when (state) {
            AutoPayState.LOADED -> {
                // Example: registered, on PAYMENT_METHODS, with two cards goes to the card list;
                // with one card it falls to management; the ZONE screen or no registration goes to
                // the intro.
                if (viewModel.hasRegistration()
                    && viewModel.getScreen().value == AutoPayPage.PAYMENT_METHODS
                    && (viewModel.getPaymentCards().value?.size ?: 0) > 1
                ) {
                    findNavController().navigate(R.id.loading_to_cards)
                } else if (viewModel.hasRegistration()
                    && viewModel.getScreen().value != AutoPayPage.ZONE
                ) {
                    findNavController().navigate(R.id.loading_to_management)
                } else {
                    findNavController().navigate(R.id.loading_to_intro)
                }
            }
            AutoPayState.ERROR -> {
                // Skipped when the fragment has no activity or the activity is already finishing.
                activity?.let {
                    if (!it.isFinishing)
                        DialogUtils.showDialog(
                            it, getString(R.string.info),
                            state!!.message,
                            { dialogInterface, which -> finishActivity(it, dialogInterface, which) })
                }
            }
        }
    }

    private fun finishActivity(
        activity: FragmentActivity,
        dialogInterface: DialogInterface?,
        which: Int
    ) {
        activity.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AutoPayLoadingBinding.inflate(layoutInflater)
        return getBinding().root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadAutoPayState().observe(
            viewLifecycleOwner
        ) { state -> handleState(state) }
    }
}
