/*
 * Shows the sessions from which the user picks the correct session, leaving out the one already
 * chosen as the additional session. It does not request sessions itself; it shows the response the
 * shared view model already holds, which LiveData delivers once observing begins. Choosing a row
 * stores it in selectedCorrect and navigates to proof selection.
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
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import databinding.SelectCorrectSessionBinding
import responses.SessionsResponse
import viewmodels.PaidTwiceRefundViewModel

class PaidTwiceSelectCorrectSessionFragment : Fragment() {
    /**
     * Non-null only while the view exists; binding throws otherwise.
     */
    private var _binding: SelectCorrectSessionBinding? = null

    private val binding
        get() = _binding!!

    /**
     * The same activity-scoped instance that holds the sessions and the additional choice.
     */
    private val viewModel: PaidTwiceRefundViewModel by activityViewModels()

    private fun setupAdapterCallbacks(refundCentreSessionsAdapter: RefundCentreSessionsAdapter) {
        refundCentreSessionsAdapter.onSessionSelected.subscribe { session ->
            onSessionSelected(session)
        }
    }

    /**
     * Saved before navigating, so later screens can read it; nothing navigates when there is no
     * activity.
     */
    private fun onSessionSelected(session: Session) {
        viewModel.selectedCorrect.value = session
        if (activity != null) {
            findNavController().navigate(R.id.correctSession_to_proofs)
        }
    }

    /**
     * Hides the loading indicator, then builds the filtered list only for a successful response
     * while the activity is alive.
     */
    private fun onSessionsLoaded(response: SessionsResponse) {

        // Hide loading
        showLoading(false)

        // Is the activity finishing?
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }

        // Was the request successful?
        if (response.isSuccessful) {
            // Filter out the value the user selected as the additional session
            val filteredSessions = arrayListOf<Session>()
            // Sessions are compared by auditlink. For example, with A, B and C and B chosen as
            // additional, only A and C are listed; with no additional session set, only sessions
            // whose auditlink is null are dropped. Null data gives an empty list.
            response.data?.forEach { session ->
                if (session.auditlink != viewModel.selectedAdditional.value?.auditlink) {
                    filteredSessions.add(session)
                }
            }

            // Mode.NO_CORRECT is passed unchanged to the adapter, together with the filtered list.
            val adapter =
                RefundCentreSessionsAdapter(filteredSessions, activity, false, RefundCentreSessionsAdapter.Mode.NO_CORRECT)
            binding.sessionsList.layoutManager = LinearLayoutManager(activity)
            setupAdapterCallbacks(adapter)
            binding.sessionsList.adapter = adapter
        }
    }

    private fun showLoading(show: Boolean) {
        binding.loadingLayout.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.sessionsList.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Only sessions are observed; whatever response is cached is delivered to onSessionsLoaded at
     * once.
     */
    fun observeViewModel() {
        viewModel.sessions.observe(viewLifecycleOwner, ::onSessionsLoaded)
    }

    /**
     * Nothing is loaded here and no loading indicator is shown first; the list fills as soon as
     * the observer receives the cached response.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Initialize view binding
        _binding = SelectCorrectSessionBinding.inflate(layoutInflater)

        // Set the recycler's layout manager
        binding.sessionsList.layoutManager = LinearLayoutManager(context)

        // Observe
        observeViewModel()
        return binding.root
    }

    override fun onDestroyView() {
        // Dropping the binding here stops the fragment from holding the destroyed view.
        _binding = null
        super.onDestroyView()
    }
}
