/*
 * Shows the current-sessions tab, switching between an error message, a sessions layout and an
 * empty-state layout according to the load state held in the activity-scoped SessionsViewModel.
 * Load-state observation starts in onStart unless content is already marked as loading, and
 * restarts whenever refreshRequested emits; each restart first drops the existing observers. The
 * isContentLoading flag drives the progress indicator through its own observer. The details button
 * only raises a flag on the shared LocationViewModel.
 */
package co.uk.zaltevel.android.sessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.DialogUtils
import f5.SessionsViewModel
import j3.SessionsCurrentBinding
import q5.LocationViewModel
import r3.AutoPayState

class SessionsCurrentFragment : Fragment() {

    private var binding: SessionsCurrentBinding? = null
    /**
     * Non-null accessor for binding; it throws a NullPointerException if used before onCreateView
     * assigns it.
     */
    private val _binding get() = binding!!

    /**
     * Scoped to the host activity, so the same instance is shared with that activity and any other
     * fragment in it.
     */
    private val sessionsViewModel: SessionsViewModel by activityViewModels()

    private val sessionActionViewModel: LocationViewModel by activityViewModels()

    private fun observeLoadState() {
        // Removes every loadState observer tied to this view lifecycle before adding one, so
        // repeated calls from onStart and refresh do not stack handlers; the new observer receives
        // the latest value again.
        sessionsViewModel.loadState.removeObservers(viewLifecycleOwner)
        sessionsViewModel.loadState.observe(viewLifecycleOwner) {
            onLoadStateChanged(it)
        }
    }

    private fun onLoadStateChanged(state: AutoPayState) {
        sessionsViewModel.isContentLoading.value = true

        when (state) {
            AutoPayState.ERROR -> {
                sessionsViewModel.isContentLoading.value = false
                DialogUtils.showAlert(
                    context,
                    getString(R.string.info),
                    state.message,
                    null
                )
                // Besides the dialog, the message stays on screen in the error view while both
                // session layouts are hidden.
                _binding.error.text = state.message
                _binding.error.visibility = View.VISIBLE
                _binding.sessionsLayout.visibility = View.GONE
                _binding.emptySessionsLayout.visibility = View.GONE
            }
            AutoPayState.SUCCESS -> {
                sessionsViewModel.isContentLoading.value = false
                // A null list counts as non-empty, so current = null with future = empty shows the
                // sessions layout rather than the empty state.
                val isCurrentSessionsEmpty =
                    sessionsViewModel.currentSessions.value?.isEmpty() ?: false
                val isFutureSessionsEmpty =
                    sessionsViewModel.futureSessions.value?.isEmpty() ?: false
                if (isCurrentSessionsEmpty && isFutureSessionsEmpty) {
                    _binding.error.visibility = View.GONE
                    _binding.sessionsLayout.visibility = View.GONE
                    _binding.emptySessionsLayout.visibility = View.VISIBLE
                } else {
                    _binding.error.visibility = View.GONE
                    _binding.sessionsLayout.visibility = View.VISIBLE
                    _binding.emptySessionsLayout.visibility = View.GONE
                }
            }
        }
    }

    private fun onActionClicked(view: View) {
        sessionActionViewModel.moreDetailsClicked.value = true
    }

    private fun onRefreshRequested(isRefreshRequested: Boolean) {
        observeLoadState()
    }

    private fun onProgressVisibilityChanged(isLoading: Boolean) {
        setProgressVisible(isLoading)
    }

    private fun setProgressVisible(visible: Boolean) {
        val progressView: View = _binding.currentSessionsProgress.progressStatus

        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SessionsCurrentBinding.inflate(layoutInflater)
        return _binding.root
    }

    override fun onStart() {
        super.onStart()

        // A null flag counts as not loading, so the first start always begins observing.
        if (sessionsViewModel.isContentLoading.value != true) {
            observeLoadState()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _binding.moreDetails.setOnClickListener { onActionClicked(it) }

        sessionsViewModel.refreshRequested.observe(viewLifecycleOwner) {
            onRefreshRequested(it)
        }

        sessionsViewModel.isContentLoading.observe(viewLifecycleOwner) {
            onProgressVisibilityChanged(it)
        }

        // Records that the tab was opened, tagged with the session type "Active".
        sessionsViewModel.logEvent("sessions_open_tab", "Session type in view" to "Active")
    }

    @Keep
    companion object

}
