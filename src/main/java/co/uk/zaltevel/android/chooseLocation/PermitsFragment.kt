/*
 * Loads the user's permits through the activity-scoped ChooseLocationViewModel and shows them in a
 * list, an empty-state message, or an error. onViewCreated shows progress, starts the load and
 * observes the response and error LiveData with the view's lifecycle. A successful response with
 * permits builds a PermitsAdapter and routes each of its subjects to a view-model selection call.
 * The view references are set in onCreateView and nulled in onDestroyView, so every access is
 * null-safe.
 */
package co.uk.zaltevel.android.chooseLocation

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.viewModels.ChooseLocationViewModel
import app.account.model.ParkingZone
import ctt.uk.co.api.zaltevel.rest.models.data.Permit
import api.model.response.PermitsResponse
import co.uk.zaltevel.android.utils.ConnectionUtils

class PermitsFragment : Fragment() {

	/**
	 * These hold views only between onCreateView and onDestroyView.
	 */
	private var noResultsLayout: LinearLayout? = null
	private var noResultsBody: TextView? = null
	private var noPermitsButton: Button? = null
	private var permitsRecycler: RecyclerView? = null
	private var progressView: View? = null

	/**
	 * Shared with the host activity and its other fragments, so the selections made here are
	 * visible to them.
	 */
	private val viewModel: ChooseLocationViewModel by activityViewModels()

	/**
	 * Null values are ignored. onViewCreated clears error to null before observing, so no
	 * stale error is shown. The message depends on whether the internet is reachable at the moment
	 * the error arrives.
	 */
	private fun onPermitsError(throwable: Throwable?) {
		if (throwable != null) {
			val isConnectionError = !ConnectionUtils.isConnected(activity)
			val errorResId = if (isConnectionError) {
				R.string.internet_unavailable_error
			} else {
				R.string.generic_sorry_error
			}

			showMessage(requireActivity().getString(errorResId))
		}
	}

	private fun onPermitsLoaded(response: PermitsResponse) {
		// When the activity is null the comparison is false, so responses are ignored both then
		// and while the activity is finishing.
		if (activity?.isFinishing == false) {
			setLoading(false)
			if (response.isSuccess) {
				// A successful response with a null or empty permit list shows the empty-state
				// text and the permits link button.
				if (response.permits.isNullOrEmpty()) {
					showMessage(getString(R.string.no_permits_found_desc))
					noPermitsButton?.apply {
						visibility = View.VISIBLE
						text = getString(R.string.permits_link_label)
					}
				} else {
					// A new adapter and new subscriptions are made on every loaded response. Map
					// picks confirm the zone with source "Permit", directions select the zone, the
					// multiple-zone actions go to selectPermitForTime and selectPermit, and card
					// clicks go to selectPermitForRenewal.
					val adapter = PermitsAdapter(response.permits)
						.apply {
							permitActions.run {
								zoneSubject.subscribe { onZoneChosenForPermit(it) }
								directionsSubject.subscribe { onZoneSelected(it) }
								permitSubject.subscribe { onPermitPreview(it) }
								permitActionSubject.subscribe { onPermitChosen(it) }
							}

							cardClicks.subscribe { onPermitClicked(it) }
						}
					permitsRecycler?.let {
						it.layoutManager = LinearLayoutManager(activity)
						it.adapter = adapter

						it.visibility = View.VISIBLE
					}

					noResultsLayout?.visibility = View.GONE
					progressView?.visibility = View.GONE
				}
			} else if (response.errors != null && response.errors!!.size > 0
				&& !TextUtils.isEmpty(response.errors!![0]?.errorMessage)
			) {
				// Only the first error is shown. A failed response with no error text leaves the
				// non-loading state set above.
				showMessage(response.errors!![0]?.errorMessage ?: "")
			}
		}
	}

	private fun onPermitChosen(item: Permit) {
		viewModel.selectPermit(item)
	}

	private fun onPermitClicked(permit: Permit) {
		viewModel.selectPermitForRenewal(permit)
	}

	private fun onZoneSelected(parkingZone: ParkingZone) {
		viewModel.selectZone(parkingZone)
	}

	private fun onZoneChosenForPermit(parkingZone: ParkingZone) {
		viewModel.confirmZone(parkingZone, "Permit")
	}

	private fun onPermitPreview(item: Permit) {
		viewModel.selectPermitForTime(item)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val view = inflater.inflate(R.layout.fragment_cl_permits, container, false)

		noResultsLayout = view.findViewById(R.id.no_results)
		view.findViewById<TextView>(R.id.no_results_title).text = getString(R.string.no_permits_found_title)
		noResultsBody = view.findViewById(R.id.no_results_body)
		noPermitsButton = view.findViewById(R.id.no_results_button)
		permitsRecycler = view.findViewById(R.id.permits_recycler)
		progressView = view.findViewById(R.id.progress_status)

		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()

		noResultsLayout = null
		noResultsBody = null
		noPermitsButton = null
		permitsRecycler = null
		progressView = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Shows progress and hides the list and the empty state until a response or error arrives.
		setLoading(true)
		viewModel.apply {
			error.value = null
			loadFavourites()
		}

		noPermitsButton?.setOnClickListener(PermitsClickListener(this))

		// Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
		viewModel.favouritesResponse.observe(viewLifecycleOwner, ::onPermitsLoaded)
		viewModel.error.observe(viewLifecycleOwner, ::onPermitsError)
	}

	/**
	 * Any message replaces both the list and the progress indicator.
	 */
	private fun showMessage(message: CharSequence) {
		noResultsLayout?.visibility = View.VISIBLE
		noResultsBody?.text = message
		progressView?.visibility = View.GONE
		permitsRecycler?.visibility = View.GONE
	}

	/**
	 * Always hides the empty state. true shows only progress, and false shows only the list.
	 */
	private fun setLoading(loading: Boolean) {
		permitsRecycler?.visibility = if (loading) View.GONE else View.VISIBLE
		progressView?.visibility = if (loading) View.VISIBLE else View.GONE
		noResultsLayout?.visibility = View.GONE
	}

	companion object {
		const val NO_FLAGS = 0
	}
}
