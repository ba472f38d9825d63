/*
 * Shows the sessions from which the user picks the additional session of a paid-twice refund.
 * Sessions are requested through the shared view model only when no successful response is cached
 * yet, and a loading indicator covers the list until the response arrives. Each sessions emission
 * builds a new adapter whose selection is stored in selectedAdditional before navigating to the
 * correct-session screen. An error message shows a dialog and sends the user back, and
 * onDestroyView clears that message so it is not replayed.
 */
package co.uk.zaltevel.android.refunds.paidTwice.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.RefundCentreSessionsAdapter
import co.uk.zaltevel.android.utils.DialogUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import databinding.SelectAdditionalSessionBinding
import responses.SessionsResponse
import viewmodels.PaidTwiceRefundViewModel

class PaidTwiceSelectAdditionalSessionFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; read only through binding.
     */
    private var _binding: SelectAdditionalSessionBinding? = null
    private val viewModel: PaidTwiceRefundViewModel by activityViewModels()

    private val binding
        get() = _binding!!

    /**
     * Turns each tap on a session row into onSessionSelected.
     */
    private fun setupAdapterCallbacks(refundCentreSessionsAdapter: RefundCentreSessionsAdapter) {
        refundCentreSessionsAdapter.onSessionSelected.subscribe { session ->
            onSessionSelected(session)
        }
    }

    /**
     * Stores the choice before navigating, so the correct-session screen can exclude it; the
     * activity check avoids navigating while detached.
     */
    private fun onSessionSelected(session: Session) {
        viewModel.selectedAdditional.value = session
        if (activity != null) {
            findNavController().navigate(R.id.additional_to_correct)
        }
    }

    /**
     * Runs for every sessions value, including a cached one delivered as soon as observing starts;
     * an unsuccessful response only hides the loading indicator.
     */
    private fun onSessionsLoaded(response: SessionsResponse) {

        // Hide loading
        showLoading(false)

        // Is the activity finishing?
        val activity = activity
        // A finishing or absent activity cannot host the adapter, so the response is dropped.
        if (activity == null || activity.isFinishing) {
            return
        }

        // Was the request successful?
        if (response.isSuccessful) {
            // If the response has data, use it, otherwise use an empty array
            val sessions = response.data ?: arrayListOf()

            // Show the additional sessions screen
            val adapter =
                RefundCentreSessionsAdapter(sessions, activity, false, RefundCentreSessionsAdapter.Mode.NO_ADDITIONAL)
            // A fresh adapter is built on each successful emission from that response's data, or
            // from an empty list when data is null.
            binding.sessionsList.layoutManager = LinearLayoutManager(activity)
            // Callbacks are attached before the adapter is set on the list.
            setupAdapterCallbacks(adapter)
            binding.sessionsList.adapter = adapter
        }
    }

    /**
     * A null message is ignored, which is what the reset in onDestroyView relies on; otherwise the
     * dialog is shown and the user is sent back one step.
     */
    private fun onErrorMessage(errorMessage: String?) {
        val activity = activity
        if (activity != null && !activity.isFinishing && errorMessage != null) {
            showLoading(false)
            DialogUtils.showErrorDialog(activity, errorMessage)
            findNavController().navigateUp()
        }
    }

    /**
     * The progress bar and the list are never visible together.
     */
    private fun showLoading(show: Boolean) {
        binding.loadingLayout.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.sessionsList.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Both observers follow the view lifecycle and receive the current value as soon as they
     * attach.
     */
    fun observeViewModel() {
        viewModel.sessions.observe(viewLifecycleOwner, ::onSessionsLoaded)
        viewModel.errorMessage.observe(viewLifecycleOwner, ::onErrorMessage)
    }

    /**
     * A null cached response or a failed one both make `isSuccessful != true` true, so the
     * sessions are reloaded; a cached success skips loading and is shown by the observer.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Initialize view binding
        _binding = SelectAdditionalSessionBinding.inflate(layoutInflater)

        // Set the recycler's layout manager
        binding.sessionsList.layoutManager = LinearLayoutManager(context)

        // If the sessions are already loaded, continue, otherwise, load them
        if (viewModel.sessions.value?.isSuccessful != true) {
            // Load the sessions
            viewModel.loadSessions()

            // Show loading while waiting for sessions
            showLoading(true)
        }

        // Observe
        observeViewModel()
        return binding.root
    }

    override fun onDestroyView() {
        // Clears the error, so a returning view is not sent straight back by an old message.
        viewModel.errorMessage.value = null
        _binding = null
        super.onDestroyView()
    }
}
