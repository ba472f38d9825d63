/*
 * Shows a spinner while the activity-scoped view model checks whether the account can be deleted.
 * It then navigates to the reasons or cannot-delete destination. Results arrive through the view
 * model's deleteStatus LiveData: NONE shows progress, DEFAULT navigates and stops observing, and
 * EMPTY hides progress and shows a message.
 */
package co.uk.zaltevel.android.deleteAccount.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.deleteAccount.DeleteAccountViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.UiUtils

class CheckAccountDeleteFragment : Fragment() {
    private lateinit var progressBar: ProgressBar
    private lateinit var loadCanDeleteObserver: Observer<Result>
    private val viewModel: DeleteAccountViewModel by activityViewModels()

    private fun onStatusChanged(status: Result) {
        if (status == Result.NONE) {
            progressBar.visibility = View.VISIBLE

        } else if (status == Result.DEFAULT) {
            progressBar.visibility = View.GONE
            // A null canDelete is treated as false, which leads to the cannot-delete page.
            val actionId = if (viewModel.getCanDelete().value ?: false){
                R.id.action_checkPage_to_reasonsPage
            } else {
                R.id.action_checkPage_to_cannotDeletePage
            }
             NavHostFragment.findNavController(this)
                    .navigate(actionId,null)

            // deleteStatus is shared and outlives this view, so the observer is removed after
            // navigating. This keeps a later DEFAULT on the same LiveData from triggering
            // navigation again from here.
            viewModel.getDeleteStatus().removeObserver(loadCanDeleteObserver)
        } else if (status == Result.EMPTY && activity != null) {
            progressBar.visibility = View.GONE
            UiUtils.showInfoMessage(requireActivity(), status.label
                    ?: UiUtils.getGenericErrorMessage(context),
                    true)
        }
    }

    override
    fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observer is kept in a field so the same instance can be removed once navigation
        // happens.
        loadCanDeleteObserver = Observer {
            onStatusChanged(it)
        }

        // A status that is already set and not EMPTY means a check is running or has finished, so
        // no new request is made. LiveData replays its latest value on observe, so a stored
        // DEFAULT navigates straight on. A null or EMPTY status starts a fresh check.
        if (viewModel.getDeleteStatus().value != null
                && viewModel.getDeleteStatus().value != Result.EMPTY) {
            viewModel.getDeleteStatus().observe(viewLifecycleOwner, loadCanDeleteObserver)
        } else {
            viewModel.checkCanDelete().observe(viewLifecycleOwner, loadCanDeleteObserver)
        }
    }

    override
    fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_delete_account_loading, container, false)

        progressBar = view.findViewById(R.id.progress_bar)

        return view
    }
}
