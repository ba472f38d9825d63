/*
 * Shows the final screen after auto-pay activation. Once the view exists, it records an activation
 * analytics event through the view model shared with the host activity. The done button finishes
 * that activity. The binding lives only from onCreateView to onDestroyView.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import databinding.FragmentAutoPayCompleteBinding

class AutoPayCompleteFragment : Fragment() {

    private var _binding: FragmentAutoPayCompleteBinding? = null

    private val binding: FragmentAutoPayCompleteBinding
        get() = _binding!!

    private val viewModel: AutoPayViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentAutoPayCompleteBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.doneButton.setOnClickListener { closeActivity() }
        // This runs on every view creation, so a rebuilt view sends the event again.
        viewModel.sendAnalytics("autopay_activation")
    }

    private fun closeActivity() {
        // The ?. skips finishing when the fragment is no longer attached.
        activity?.finish()
    }

}
