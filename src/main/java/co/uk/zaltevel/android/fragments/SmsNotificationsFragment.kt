/*
 * Shows and saves SMS notification settings. When the device is online, it binds three SMS toggles
 * and a summary switch to view-model live data and fetches vehicles. A progress layout stays up
 * until that request's Result leaves NONE. Toggle listeners are wired only once the Result is
 * DEFAULT. After that, each change rebuilds a PutUserRequest from all current toggle states and
 * sends it through UserUpdateTask, and on success the saved values are written back into the view
 * model. Offline, only an info dialog appears.
 */
package co.uk.zaltevel.android.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.binding.AccountParkingFragmentBinding
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.viewModels.NotificationSettingsViewModel
import co.uk.zaltevel.android.viewModels.StatusUpdateAction
import app.account.model.SmsPreferences
import app.account.request.PutUserRequest
import api.model.response.BaseResponse
import app.api.GetVehiclesRequest
import app.api.UserUpdateTask
import helpers.network.Connectivity
import rx.subjects.PublishSubject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SmsNotificationsFragment : Fragment() {
    private lateinit var eventTracker: CompositeEventTracker
    private lateinit var _binding: AccountParkingFragmentBinding
    private val binding get() = _binding
    /**
     * Built directly from the activity's application on first access, so the fragment must be
     * attached by then; each fragment instance holds its own view model.
     */
    private val viewModel by lazy { NotificationSettingsViewModel(requireActivity().application) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = AccountParkingFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context!!

        // Opens the default shared preferences editor; the editor is not used further
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .edit()

        eventTracker = CompositeEventTracker.getInstance(context)
        // Everything below, including the vehicle request and the toggle wiring, runs only when
        // online; otherwise the screen stays unbound and only a dialog is shown.
        if (Connectivity.isConnected(context)) {

            with(viewModel) {
                startParkingSmsLiveData.observe(viewLifecycleOwner, LiveDataToggleObserver(binding.bookingSmsToggle, startParkingSmsLiveData, this@SmsNotificationsFragment))
                expiryReminderSmsLiveData.observe(viewLifecycleOwner, LiveDataToggleObserver(binding.expirySmsToggle, expiryReminderSmsLiveData, this@SmsNotificationsFragment))
                stopParkingSmsLiveData.observe(viewLifecycleOwner, LiveDataToggleObserver(binding.stopSmsToggle, stopParkingSmsLiveData, this@SmsNotificationsFragment))

                // The stop reminder toggle is reset to unchecked each time the view is created;
                // nothing here observes or listens to it.
                binding.stopReminderToggle.isChecked = false

                smsEnabledLiveData.observe(viewLifecycleOwner) { onSmsCheckedLoaded(it) }

                // Local state for the vehicle request; it starts at NONE so that
                // onResponseStateChanged shows the progress layout until another value is set.
                val liveData = MutableLiveData<Result>()
                liveData.value = Result.NONE
                GetVehiclesRequest(getApplication<Application>())
                    .execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        handleResponse(liveData, it)
                    }, StatusUpdateAction(liveData))
                // Observing after subscribing still delivers NONE first, since LiveData hands its
                // current value to a newly active observer.
                liveData.observe(viewLifecycleOwner) { onResponseStateChanged(it) }
            }
        } else {
            val activity = activity
            // Shows the offline dialog only while the activity exists and is not finishing.
            if (activity != null && !activity.isFinishing) {
                UiUtils.showDialog(activity, activity.getString(R.string.info), getString(R.string.internet_unavailable_error), false)
            }
        }
    }

    /**
     * Maps the request state onto the screen: NONE shows the progress layout and hides the
     * content, and any other value does the reverse. EMPTY also shows the result's label as a
     * message. DEFAULT is the only state that attaches the toggle and summary listeners, so
     * changes made before it are not saved.
     */
    private fun onResponseStateChanged(result: Result) {
        val isLoading = result == Result.NONE
        val loadingVisibility = if (isLoading) View.VISIBLE else View.GONE
        binding.progressBar.progressLayout.visibility = loadingVisibility
        binding.progressBar.progressLayout.visibility = loadingVisibility
        binding.mainContent.visibility = if (isLoading) View.GONE else View.VISIBLE
        if (result == Result.EMPTY) {
            UiUtils.showMessageOrToast(activity, result.label, true)
        }
        else if (result == Result.DEFAULT) {
            // These labels become the SMS property of the analytics event in onSmsToggleSelected.
            subscribeToggle(binding.bookingSmsToggle.selectionSubject, "Start parking")
            subscribeToggle(binding.expirySmsToggle.selectionSubject, "Expiry reminder")
            subscribeToggle(binding.stopSmsToggle.selectionSubject, "Stop parking")

            binding.summaryToggle.setOnCheckedChangeListener { buttonView, isChecked -> onSmsToggleChanged(buttonView, isChecked) }
        }
    }

    /**
     * Forwards each value emitted by a toggle's selectionSubject to onSmsToggleSelected on the
     * main thread, tagged with the given label.
     */
    private fun subscribeToggle(subject: PublishSubject<Boolean>, text: String) {
        subject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aBoolean: Boolean ->
                onSmsToggleSelected(text, aBoolean)
            }
    }

    /**
     * Applies only the first smsEnabled value. Removing this owner's observers right after setting
     * the switch stops later setSmsEnabled calls from onUpdateUserResult from setting the switch
     * again.
     */
    private fun onSmsCheckedLoaded(checked: Boolean) {
        binding.summaryToggle.isChecked = checked
        viewModel.smsEnabledLiveData.removeObservers(viewLifecycleOwner)
    }

    /**
     * Sends the complete state, not just the changed toggle: the three SMS toggles go into
     * SmsPreferences and the summary switch goes into emailVatReceipt. For example, turning only
     * the expiry toggle off still resends the start and stop values as they currently stand.
     */
    private fun updateSettings() {
        val smsPreferences = SmsPreferences()
        smsPreferences.smsConfirm = binding.bookingSmsToggle.selected
        smsPreferences.smsReminder = binding.expirySmsToggle.selected
        smsPreferences.smsStop = binding.stopSmsToggle.selected

        val putUserRequest = PutUserRequest()
        putUserRequest.emailVatReceipt = binding.summaryToggle.isChecked
        putUserRequest.smsSettings = smsPreferences

        // Without a context the request is not sent; the user sees a generic error dialog instead,
        // if an activity is still available.
        if (context != null) {
            UserUpdateTask(requireContext(), putUserRequest)
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: BaseResponse ->
                        onUpdateUserResult(putUserRequest, response)
                    }, FragmentErrorHandler(this))
        } else {
            val activity = activity ?: return
            UiUtils.showDialog(activity, activity.getString(R.string.info), activity.getString(R.string.generic_sorry_error),
                    false)
        }
    }

    /**
     * On success, the values that were sent, not any returned by the server, are copied into the
     * view model. On failure, only the first error message is shown, and a failed response with no
     * errors shows nothing.
     */
    private fun onUpdateUserResult(updateUserRequest: PutUserRequest, response: BaseResponse) {
        val errors = response.errors
        if (response.isSuccess) {
            viewModel.updateNotificationSettings(updateUserRequest.smsSettings)
            // The cast relies on emailVatReceipt being set, which updateSettings always does.
            viewModel.setSmsEnabled(updateUserRequest.emailVatReceipt as Boolean)
        }
        else if (errors != null && errors.size > 0) {
            val activity = activity ?: return
            UiUtils.showDialog(activity, activity.getString(R.string.info), errors[0].errorMessage, false)
        }
    }

    private fun onSmsToggleChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        updateSettings()
    }

    /**
     * Saves first, then tracks account_notifications_sms; for example, switching the expiry toggle
     * off sends Value Off and SMS Expiry reminder.
     */
    private fun onSmsToggleSelected(field: String, selected: Boolean) {
        updateSettings()
        val eventPropertiesBuilder = EventPropertiesBuilder()
        eventPropertiesBuilder.putString("Value", if (selected) "On" else "Off")
        eventPropertiesBuilder.putString("SMS", field)
        eventTracker.track("account_notifications_sms", eventPropertiesBuilder.getParams())
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
