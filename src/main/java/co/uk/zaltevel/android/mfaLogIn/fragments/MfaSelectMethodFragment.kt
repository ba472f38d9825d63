/*
 * Shows the MFA options held by the activity-scoped view model and reacts when the user picks one.
 * When an option is picked, it stores the choice, logs an analytics event, starts the code request
 * and moves to the code entry screen. The adapter's selectedOption LiveData is what drives
 * onMethodSelected. The binding only exists between onCreateView and onDestroyView.
 */
package co.uk.zaltevel.android.mfaLogIn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.mfaLogIn.MfaLoginActivity
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption
import databinding.MfaSelectMethodBinding
import mfaviewmodels.MfaSelectMethodViewModel
import mfaadapters.MfaOptionAdapter

class MfaSelectMethodFragment : Fragment() {
    private var _binding: MfaSelectMethodBinding? = null
    private val viewModel: MfaSelectMethodViewModel by activityViewModels()
    /**
     * Throws if it is read before onCreateView or after onDestroyView, because _binding is null
     * then.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = MfaSelectMethodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the reference is dropped here to avoid holding the
        // old view tree.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The options are read once, so later changes to viewModel.options do not reach this
        // adapter.
        val adapter = MfaOptionAdapter(viewModel.options.value)
        adapter.selectedOption.observe(viewLifecycleOwner) { onMethodSelected(it) }
        binding.methodList.adapter = adapter
        viewModel.trackScreen("mfa_method_selection_seen")
    }

    private fun onMethodSelected(method: MfaOption) {
        val navController = Navigation.findNavController(binding.root)
        // Only act while this screen is the current destination
        if (navController.currentDestination?.id == R.id.selectMethodFragment) {
            // The view model is shared with the activity, so this choice stays available after
            // this fragment is left.
            viewModel.selectedOption.value = method
            viewModel.trackEvent(
                eventName = "mfa_method_selected",
                properties = arrayOf("Method" to method.method.orEmpty())
            )
            // Observed by the activity, as this screen is left at once. A failure shows an alert.
            val activity = requireActivity() as MfaLoginActivity
            // If onMethodChosen returns null, no observer is added and no error alert can appear.
            viewModel.onMethodChosen()?.observe(activity) { activity.showCodeRequestError(it) }
            // Navigation throws if this action is not defined from the current destination, which
            // the check above guards against.
            navController.navigate(R.id.action_selectMethodPage_to_enterCodePage)
        }
    }
}
