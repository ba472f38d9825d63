/*
 * Shows an optional SMS expiry reminder toggle during a first booking and keeps it in step with
 * the view model's stored SMS preferences. onViewCreated either reuses an existing settings status
 * or starts a new load. handleStatus then reports loading state to whoever subscribed to
 * getLoadingSubject, shows or hides the upsell block, and stops observing after settings load. A
 * toggle change builds a new SmsPreferences, keeps the confirm and stop flags, and saves it. It
 * also logs the change to the generic tracker and to Amplitude. The stored settings flow back
 * through updateSettings, which sets the switch without re-triggering a save.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.account.model.SmsPreferences
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.WebViewActivity
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.AmplitudeEventLogger
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.utils.analytics.EventTracker
import com.amplitude.api.Identify
import com.google.android.material.switchmaterial.SwitchMaterial
import rx.subjects.PublishSubject

class SmsUpsellFragment : Fragment() {

    private lateinit var smsExpiryUpsellLayout: LinearLayout
    private lateinit var smsExpiryUpsellToggleLayout: RelativeLayout
    private lateinit var smsReminderUpsellToggle: SwitchMaterial
    private lateinit var smsExpiryReminderLabel: TextView
    private lateinit var smsExpiryReminderDesc: TextView
    private lateinit var smsReminderUpsellErrorMessage: TextView
    private lateinit var smsExpiryReminderFeeInformationLayout: LinearLayout

    /**
     * Emits false on NONE and true on DEFAULT or EMPTY; being a PublishSubject, a subscriber that
     * arrives after an emission does not receive it.
     */
    private val loadingSubject = PublishSubject.create<Boolean>()
    /**
     * Held in a field so the same instance can later be passed to removeObserver in handleStatus.
     */
    private lateinit var loadSmsObserver: Observer<Result>
    private lateinit var amplitudeHelper: AmplitudeEventLogger
    private lateinit var eventTracker: EventTracker


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_sms_upsell, container, false)
        smsExpiryUpsellLayout = view.findViewById(R.id.smsExpiryUpsellLayout)
        smsExpiryUpsellToggleLayout = view.findViewById(R.id.smsExpiryUpsellToggleLayout)
        smsReminderUpsellToggle = view.findViewById(R.id.smsReminderUpsellToggle)
        smsExpiryReminderLabel = view.findViewById(R.id.smsExpiryReminderLabel)
        smsExpiryReminderDesc = view.findViewById(R.id.smsExpiryReminderDesc)
        smsReminderUpsellErrorMessage = view.findViewById(R.id.smsReminderUpsellErrorMessage)
        smsExpiryReminderFeeInformationLayout = view.findViewById(R.id.smsExpiryReminderFeeInformationLayout)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        amplitudeHelper = AmplitudeEventLogger()
        eventTracker = CompositeEventTracker.getInstance(requireContext())

        // Tapping anywhere on the row behaves like tapping the switch itself.
        smsExpiryUpsellToggleLayout.setOnClickListener { onToggleLayoutClicked(it) }
        smsReminderUpsellToggle.setOnCheckedChangeListener { button, isChecked -> onReminderToggled(button, isChecked) }
        smsExpiryReminderFeeInformationLayout.setOnClickListener { openPricesPage(it) }

        viewModel.sessionBuilder.smsSettings.observe(viewLifecycleOwner) { updateSettings(it) }
        loadSmsObserver = Observer { handleStatus(it) }
        // An existing status that is neither null nor EMPTY is reused; a null status or an earlier
        // EMPTY result starts a fresh load instead.
        if (viewModel.smsSettingsStatus.value != null && viewModel.smsSettingsStatus.value != Result.EMPTY) {
            viewModel.smsSettingsStatus.observe(viewLifecycleOwner, loadSmsObserver)
        }
        else {
            viewModel.loadSmsSettings().observe(viewLifecycleOwner, loadSmsObserver)
        }
    }

    private val viewModel : FirstBookingViewModel by activityViewModels()

    fun getLoadingSubject() : PublishSubject<Boolean> {
        return loadingSubject
    }

    private fun updateSettings(prefs: SmsPreferences?) {
        // Missing preferences, or a null reminder value, are shown as off.
        val smsReminder = prefs?.smsReminder ?: false
        // Changing isChecked from code also fires the checked-change listener set in onViewCreated
        // whenever the value differs, so it is detached while the stored value is applied.
        smsReminderUpsellToggle.setOnCheckedChangeListener(null)
        smsReminderUpsellToggle.isChecked = smsReminder
        smsReminderUpsellToggle.setOnCheckedChangeListener { button, isChecked -> onReminderToggled(button, isChecked) }
        smsExpiryReminderDesc.text = getString(if (smsReminder) R.string.sms_expiry_reminder_upsell_on else R.string.sms_expiry_reminder_upsell_off)
        // The fee information link is shown only while reminders are on.
        smsExpiryReminderFeeInformationLayout.visibility = if (!smsReminder) View.GONE else View.VISIBLE
    }

    private fun onToggleLayoutClicked(view: View) {
        // A disabled switch also ignores taps on its row.
        if (smsReminderUpsellToggle.isEnabled) {
            smsReminderUpsellToggle.performClick()
        }
    }

    private fun onReminderToggled(button: CompoundButton, isChecked: Boolean) {
        // Clear validation error messages
        smsExpiryReminderLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_content))
        smsReminderUpsellErrorMessage.visibility = View.GONE

        // Only the confirm and stop flags are copied from the current preferences; any other field
        // keeps the SmsPreferences default.
        val updatedSettings = SmsPreferences()
        val currentPrefs = viewModel.sessionBuilder.smsSettings.value
        // preserve existing values on non related fields on current preferences
        currentPrefs?.run {
            updatedSettings.smsConfirm = smsConfirm
            updatedSettings.smsStop = smsStop
        }
        updatedSettings.smsReminder = isChecked

        viewModel.saveSmsSettings(updatedSettings)

        // Log for generic analytics
        eventTracker.track("sms_upsell_toggled",
            EventPropertiesBuilder().apply {
                // Safe calls here let a missing zone log null values instead of throwing.
                putString("Zone number", viewModel.zone.value?.zoneNumber)
                putString("Value set", if (isChecked) "On" else "Off")
                putString("Operator ID", viewModel.zone.value?.operatorName)
            }.getParams()
        )

        // Log for amplitude
        val amplitudeProperties: Identify = Identify().apply {
            set("Notifications: Expiry reminder SMS", if (!isChecked) "Off" else "On")
        }
        // Recorded as an Amplitude user property through Identify rather than as a named event.
        amplitudeHelper.logEvent(amplitudeProperties)
    }

    private fun handleStatus(status: Result) {
        when (status) {
            Result.NONE -> {
                loadingSubject.onNext(false)
            }
            Result.DEFAULT -> {
                // The whole upsell block is hidden when the view model reports SMS expiry
                // reminders as not enabled.
                val smsEnabled = viewModel.isSmsExpiryEnabled()
                smsExpiryUpsellLayout.visibility = if (smsEnabled)  View.VISIBLE else View.GONE
                // Log for amplitude
                val amplitudeProperties: Identify = Identify().apply {
                    set("Expiry SMS toggle group: Yes/No", if (smsEnabled) "Yes" else "No")
                }
                amplitudeHelper.logEvent(amplitudeProperties)
                loadingSubject.onNext(true)
                // After the first DEFAULT the observer is removed, so later status changes do not
                // log the property again or re-emit on loadingSubject.
                viewModel.smsSettingsStatus.removeObserver(loadSmsObserver)
            }
            Result.EMPTY -> {
                // The popup is shown only while attached; its dismiss button gets a
                // PopBackClickListener bound to this fragment.
                activity?.let {
                    loadingSubject.onNext(true)
                    PopupDialog.PopupDialogBuilder(it).apply {
                        setTitle(R.string.info)
                        message = status.label
                        setPositiveButton(R.string.dismiss, PopBackClickListener(this@SmsUpsellFragment))
                        show()
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun openPricesPage(view: View) {
        // Nothing opens when the zone or its zone number is missing.
        viewModel.zone.value?.zoneNumber?.let {
            // The zone number is formatted into the path from the resource string, and the result
            // is appended to a fixed host to form the "URL" extra.
            val pricePageUrl = getString(R.string.session_details_prices_url, it)
            val intent = Intent().setClass(requireContext(), WebViewActivity::class.java)
            intent.apply {
                putExtra("URL",
                    Uri.parse("https://www.parkingapp.example$pricePageUrl").toString())
                putExtra("Title", getString(R.string.session_details_prices_header))
            }
            startActivity(intent)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
