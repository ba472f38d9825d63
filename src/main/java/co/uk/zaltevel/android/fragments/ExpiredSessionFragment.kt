/*
 * Loads the user's expired sessions and shows them either as a list or as a single message.
 * Loading starts from onViewCreated and again through reloadSessions. Each load checks
 * connectivity, shows the spinner, runs the session request off the main thread and hands the
 * response to onSessionsLoaded. That method then either shows a message or builds an adapter that
 * routes its four click streams to action objects. The binding and the running subscription are
 * the shared state, and onDestroyView releases both.
 */
package co.uk.zaltevel.android.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import api.model.response.SessionsResponse
import app.api.SessionListTask
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.ExpiredSessionAdapter
import co.uk.zaltevel.android.binding.ExpiredSessionsBinding
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus
import helpers.network.Connectivity
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The history tab: the user's expired sessions, newest first as the server sends them. Each card
 * opens the session details, its discount barcode, park-again or the VAT receipt.
 */
class ExpiredSessionFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Every method that touches views reads it
     * first and returns when it is null, so a result arriving without a view does nothing.
     */
    private var binding: ExpiredSessionsBinding? = null

    /**
     * The load in progress. It is replaced on each reload and cancelled when the view is
     * destroyed.
     */
    private var subscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ExpiredSessionsBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.sessionsRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.progressInclude.progressStatusMessage.setText(R.string.progress_loading)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadSessions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops a late response from reaching onSessionsLoaded after the view is
        // gone.
        subscription?.unsubscribe()
        binding = null
    }

    /**
     * Loads the expired sessions again. Called when the other tabs end or cancel a session; does
     * nothing while the view does not exist.
     */
    fun reloadSessions() {
        val binding = binding ?: return
        if (!Connectivity.isConnected(requireContext())) {
            showMessage(getString(R.string.internet_unavailable_error))
            return
        }
        showLoading(binding, true)
        // Cancels any earlier load so two responses cannot both fill the list.
        subscription?.unsubscribe()
        // The request runs on the io scheduler and is observed on the main thread because the
        // callbacks change views. Any thrown error becomes the generic message.
        subscription = SessionListTask(requireContext(), ValidityStatus.EXPIRED, null, 99, null, null)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSessionsLoaded(it) }, { showMessage(getString(R.string.generic_sorry_error)) })
    }

    private fun onSessionsLoaded(response: SessionsResponse) {
        val binding = binding ?: return
        showLoading(binding, false)
        val sessions = response.sessions
        // A null isSuccess counts as failure. With an empty errors list, firstOrNull gives null,
        // and the generic text is shown.
        if (response.isSuccess != true) {
            val error = response.errors?.firstOrNull()?.errorMessage
            showMessage(if (TextUtils.isEmpty(error)) getString(R.string.generic_sorry_error) else error!!)
        } else if (sessions.isNullOrEmpty()) {
            showMessage(getString(R.string.no_expired_sessions))
        } else {
            val adapter = ExpiredSessionAdapter(sessions)
            adapter.sessionClicks.subscribe(ExpiredSessionDetailsAction(this))
            adapter.discountClicks.subscribe(ExpiredBarcodeAction(this))
            adapter.parkAgainClicks.subscribe(ExpiredRepeatSessionAction(this))
            adapter.receiptClicks.subscribe(ExpiredVatReceiptAction(this))
            binding.sessionsRecycler.adapter = adapter
            binding.sessionsRecycler.visibility = View.VISIBLE
            binding.noSessionsText.visibility = View.GONE
        }
    }

    /**
     * Hides the spinner and the list so only the text is visible.
     */
    private fun showMessage(message: String) {
        val binding = binding ?: return
        showLoading(binding, false)
        binding.noSessionsText.text = message
        binding.noSessionsText.visibility = View.VISIBLE
        binding.sessionsRecycler.visibility = View.GONE
    }

    private fun showLoading(binding: ExpiredSessionsBinding, loading: Boolean) {
        // The progress layout and the sessions container are always set to opposite visibilities.
        binding.progressInclude.progressLayout.visibility = if (loading) View.VISIBLE else View.GONE
        binding.sessionsContainer.visibility = if (loading) View.GONE else View.VISIBLE
    }

    /**
     * Keep stops code shrinking from removing or renaming the companion object.
     */
    @Keep
    companion object

}
