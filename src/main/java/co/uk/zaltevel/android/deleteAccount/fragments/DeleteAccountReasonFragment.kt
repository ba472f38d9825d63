/*
 * Shows the first account-deletion step, where the user picks a reason for leaving. Reasons for
 * the current Locale.isoCode are requested each time the view is created. The outcome passes
 * through a local LiveData that the view model or DeleteReasonsErrorAction updates, and
 * loadDeleteReasonsObserver turns it into a spinner, a list or an error dialog. Picking a reason
 * stores it in the shared view model and enables Next, which sends an analytics event and
 * navigates to the confirm page. Pressing Back finishes the whole activity.
 */
package co.uk.zaltevel.android.deleteAccount.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.Locale
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.deleteAccount.DeleteAccountViewModel
import co.uk.zaltevel.android.deleteAccount.DeleteReasonsErrorAction
import co.uk.zaltevel.android.deleteAccount.adapters.DeleteReasonAdapter
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import app.account.model.DeleteAccountReason
import app.api.DeleteAccountByCountryRequest
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeleteAccountReasonFragment : Fragment() {

  private val viewModel: DeleteAccountViewModel by activityViewModels()

  private lateinit var progressBar: View
  private lateinit var reasonsRecyclerView: RecyclerView
  private lateinit var nextButton: Button
  private lateinit var headerTextView: TextView

  /**
   * Assigned in onActivityCreated before it is attached to deleteReasonsState.
   */
  private lateinit var loadDeleteReasonsObserver: Observer<Result>

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_delete_account_reason, container, false)
    progressBar = view.findViewById(R.id.progress_status)
    reasonsRecyclerView = view.findViewById(R.id.reasons_recycler_view)
    nextButton = view.findViewById(R.id.next_button)
    headerTextView = view.findViewById(R.id.header_text)

    // Next stays disabled until onReasonSelected runs.
    nextButton.isActivated = false
    nextButton.isEnabled = false
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    loadDeleteReasonsObserver = Observer { onDeleteReasonsStateChanged(it) }
    nextButton.setOnClickListener { onNextClicked(it) }
    // Requests the delete reasons and publishes the loading state to the observer
    val model = viewModel
    // A fresh LiveData is created for each view. Seeding it with NONE makes the observer show the
    // spinner as soon as it is attached.
    val deleteReasonsState = MutableLiveData<Result>()
    deleteReasonsState.value = Result.NONE
    // The request runs on the io scheduler and its result is delivered on the main thread, where
    // setting LiveData values is allowed. Success goes to onDeleteReasonsResponse and errors go to
    // DeleteReasonsErrorAction, both with the same LiveData.
    DeleteAccountByCountryRequest(model.getApplication<Application>(), Locale.isoCode).execute()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ model.onDeleteReasonsResponse(deleteReasonsState, it) },
            DeleteReasonsErrorAction(deleteReasonsState))
    // Tied to viewLifecycleOwner, so state changes stop reaching views once the view is destroyed.
    deleteReasonsState.observe(viewLifecycleOwner, loadDeleteReasonsObserver)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The callback follows this fragment's lifecycle, so while it is active, Back closes the
    // activity instead of popping the back stack.
    requireActivity().onBackPressedDispatcher.addCallback(this) {
      activity?.finish()
    }
  }

  private fun onDeleteReasonsStateChanged(state: Result?) {
    when {
      state == Result.NONE -> showProgress(true)
      state == Result.DEFAULT -> {
        // Precondition: DEFAULT must only be posted after getDeleteReasons() holds a value, or the
        // !! throws.
        val deleteReasons = viewModel.getDeleteReasons().value!!
        val adapter = DeleteReasonAdapter(deleteReasons)
        // Each tap on a row in the adapter is forwarded to onReasonSelected.
        adapter.selectionSubject.subscribe { reason -> onReasonSelected(reason) }
        reasonsRecyclerView.adapter = adapter
        reasonsRecyclerView.layoutManager = LinearLayoutManager(context)
        showProgress(false)
      }
      state == Result.EMPTY -> {
        showProgress(false)
        activity?.let {
          progressBar.visibility = View.GONE
          UiUtils.showDialog(
            it,
            it.getString(R.string.info),
            state?.getLabel() ?: UiUtils.getGenericErrorMessage(context),
            true
          )
        }
      }
    }
  }

  private fun onNextClicked(view: View?) {
    val reasonTap = EventPropertiesBuilder()
    // Logs the name of the reason held in the view model, or null if none is set.
    reasonTap.putString("Deletion reason", viewModel.getSelectedReason().value?.name)
    CompositeEventTracker.getInstance(requireContext()).track("delete_account_reason", reasonTap.getParams())
    findNavController().navigate(R.id.action_select_reason_to_confirm_page, null)
  }

  private fun onReasonSelected(reason: DeleteAccountReason?) {
    // Once enabled, Next stays enabled for the life of this view, even if a later selection is
    // null.
    nextButton.isActivated = true
    nextButton.isEnabled = true
    viewModel.getSelectedReason().value = reason
  }

  private fun showProgress(show: Boolean) {
    // The spinner and the content (list, Next button, header) are always shown exclusively of each
    // other.
    progressBar.visibility = if (show) View.VISIBLE else View.GONE
    reasonsRecyclerView.visibility = if (show) View.GONE else View.VISIBLE
    nextButton.visibility = if (show) View.GONE else View.VISIBLE
    headerTextView.visibility = if (show) View.GONE else View.VISIBLE
  }
}
