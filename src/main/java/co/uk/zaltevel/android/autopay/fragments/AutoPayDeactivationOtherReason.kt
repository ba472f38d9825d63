/*
 * Collects a free-text deactivation reason, asks for confirmation, then deactivates auto-pay and
 * leaves the flow. The reason view model is scoped to the reasons screen's back stack entry, so
 * choices made there and the text typed here go to one instance. The activity-scoped
 * AutoPayViewModel supplies the registration, the entry page and the status call. Submit validates
 * the text and stores it, then opens the dialog. The dialog's LiveData drives the loading state,
 * then a success exit or an error dialog with analytics.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import adapters.ReasonsAdapter
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.AutoPayActivity
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import co.uk.zaltevel.android.utils.DialogUtils
import databinding.FragmentAutoPayDeactivationOtherReasonBinding
import dialogs.AppDialog
import models.AutoPayPage
import states.AutoPayState
import viewmodels.AutoPayDeactivationReasonViewModel

class AutoPayDeactivationOtherReason : Fragment() {

    private var _binding: FragmentAutoPayDeactivationOtherReasonBinding? = null

    // The reason view model is shared with the reasons screen through its back stack entry
    private val backStackEntry by lazy {
        // This is lazy because the nav controller is reachable only once the fragment is attached.
        // getBackStackEntry throws if the reasons destination is not on the back stack.
        this.findNavController().getBackStackEntry(R.id.autoPayDeactivationReasons)
    }

    /**
     * Owner and factory both come from that entry, so the instance lives as long as the reasons
     * screen stays stacked.
     */
    private val reasonViewModel: AutoPayDeactivationReasonViewModel by viewModels(
        { backStackEntry },
        { backStackEntry.defaultViewModelProviderFactory }
    )
    private val viewModel: AutoPayViewModel by activityViewModels()

    private val binding: FragmentAutoPayDeactivationOtherReasonBinding
        get() = _binding!!

    private fun showSuccessAndExit() {
        Toast.makeText(
            context,
            getString(R.string.autopay_deactivate_success_message_after_reason_selected),
            Toast.LENGTH_LONG
        ).show()

        // From the ACCOUNT page, a fresh AutoPayActivity starts before this one finishes. From any
        // other page, or a null value, the activity only finishes.
        when (viewModel.screen.value) {
            AutoPayPage.ACCOUNT -> {
                context?.startActivity(Intent(context, AutoPayActivity::class.java))
                activity?.finish()
            }
            else -> activity?.finish()
        }
    }

    private fun confirmDeactivation() {
        // With no loaded registration id, the method returns and no dialog appears.
        val registrationId = viewModel.registration.value?.id ?: return
        val dialog = AppDialog.Builder(context)
            .setTitle(R.string.autopay_deactivate_title)
            .setMessage(R.string.autopay_deactivate_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.autopay_deactivate) { _, _ ->
                viewModel.loadAutoPayStatus(registrationId)
                    .observe(viewLifecycleOwner) { status ->
                        setActivityBusy(status == AutoPayState.LOADING)
                        // Busy is set from every emission, so SUCCESS or ERROR hides the loading
                        // state again. The isFinishing == false test is also false when activity
                        // is null, which skips the success path.
                        if (status == AutoPayState.SUCCESS) {
                            val activity = activity
                            if (activity?.isFinishing == false) {
                                // Only the PAYMENT_METHODS entry page reports RESULT_OK to its
                                // caller.
                                if (viewModel.screen.value == AutoPayPage.PAYMENT_METHODS) {
                                    activity.setResult(Activity.RESULT_OK)
                                }
                                reasonViewModel.clear()
                                showSuccessAndExit()
                            }
                        } else if (status == AutoPayState.ERROR) {
                            activity?.let { activity ->
                                if (!activity.isFinishing) {
                                    // The generic message is used when the status carries none,
                                    // and the same text goes into the analytics failure reason.
                                    val error =
                                        status.message
                                            ?: getString(R.string.generic_sorry_error)
                                    DialogUtils.showError(activity, error, false)
                                    viewModel.sendAnalytics(
                                        "autopay_deactivation",
                                        Pair("Outcome", "Failure"),
                                        Pair("Failure reason", error)
                                    )
                                }
                            }
                        }
                    }
            }
            .create()
        // The dialog appears only while a context exists, which the red button colour needs.
        context?.let { context ->
            dialog.setPositiveButtonColor(ContextCompat.getColor(context, R.color.red))
            dialog.show()
        }
    }

    private fun setActivityBusy(busy: Boolean) {
        // Only an AutoPayActivity host can show loading; any other host, or none, is ignored.
        when (val activity = activity) {
            is AutoPayActivity -> {
                activity.showLoading(busy)
            }
            else -> Unit
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAutoPayDeactivationOtherReasonBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ReasonsAdapter()
        // Holds the latest watcher text; it starts empty each time the view is created.
        var otherReason = ""
        adapter.reasonClicks().subscribe { reason -> reasonViewModel.selectReason(reason) }
        reasonViewModel.getReasons()
            .observe(viewLifecycleOwner) { reasons ->
                adapter.setReasons(reasons)
            }
        binding.otherReasonLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The error flag follows emptiness while typing: clearing the field turns it on,
                // and any character turns it off.
                binding.otherReasonLayout.isErrorEnabled = s == null || s.isEmpty()
                otherReason = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.submitButton.setOnClickListener {
            // An untouched field leaves otherReason empty, so the required error shows.
            // Whitespace-only text passes, because only emptiness is checked.
            if (otherReason.isEmpty()) {
                binding.otherReasonLayout.isErrorEnabled = true
                binding.otherReasonLayout.error = getString(R.string.error_field_required)
            } else {
                // The text is stored before the dialog opens, so it stays set even if the user
                // cancels.
                reasonViewModel.setOtherReason(otherReason)
                confirmDeactivation()
            }
        }
    }
}
