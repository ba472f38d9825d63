/*
 * Builds the first-booking screen that places an SMS settings page and a payment options page, as
 * child fragments, inside one scroll view. Once the view exists it either adds both children
 * straight away, when the shared view model already holds SMS settings, or observes the initial
 * data status once and adds them if that status is not NONE. A stream combining both children's
 * loading signals switches between the progress view and the main content. The next button either
 * scrolls to the first incomplete section or records the SMS choices in analytics and navigates
 * onward.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import rx.Observable
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.LiveDataUtils.Companion.observeOnce
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.InformationMessageView
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify

/**
 * This fragment displays to the user the choice of showing sms notifications and selecting a payment method.
 */
class FirstBookingSelectPaymentAndSMSFragment : Fragment() {

    companion object {
        internal const val DEFAULT_VALUE: Int = 0
    }

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for it with
     * activityViewModels gets this same instance and its state.
     */
    private val viewModel: FirstBookingViewModel by activityViewModels()
    /**
     * Bound in onCreateView (eventTracker in onViewCreated); reading any of these before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var progressBar: View
    private lateinit var mainContent: View
    private lateinit var scrollView: NestedScrollView
    private lateinit var nextButton: View
    private lateinit var eventTracker: CompositeEventTracker
    private lateinit var eventNotesInfoMessage: InformationMessageView

    private fun updateEventNotes(smsEventNotes: String?) {
        // A null or empty note hides the whole message view instead of showing a blank one.
        eventNotesInfoMessage.setMessage(smsEventNotes)
        eventNotesInfoMessage.setVisibility(if (smsEventNotes.isNullOrEmpty()) View.GONE else View.VISIBLE)
    }

    /**
     * Updates the UI based on the combination of the two stream's states.
     */
    private fun updateLoadingState(bothPagesLoaded: Boolean) {
        // Content and progress are always opposite, so exactly one of them is visible.
        mainContent.visibility = if (bothPagesLoaded) View.VISIBLE else View.GONE
        progressBar.visibility = if (bothPagesLoaded) View.GONE else View.VISIBLE
    }

    /**
     * The SMS check runs after the payment check and overwrites targetView, so when both sections
     * are incomplete the screen scrolls to the SMS section.
     */
    private fun onNextClicked(view: View?) {
        var targetView: View? = null
        if (viewModel.checkMissingPaymentMethod()) {
            targetView = getView()?.findViewById(R.id.fragment_first_booking_payment_payment_options)
        }
        if (viewModel.checkSmsSettingsIncomplete()) {
            targetView = getView()?.findViewById(R.id.fragment_first_booking_payment_sms_options)
        }
        if (targetView != null) {
            scrollView.smoothScrollTo(0, targetView.getTop())
        }
        // Navigation and analytics happen only when neither section is incomplete.
        if (targetView == null) {
            val smsPreferences = viewModel.sessionBuilder.smsSettings.getValue()
            val smsStarOption: String
            val smsExpiryReminderOption: String
            val smNotificationPreviousOption: String
            // Each nullable flag maps to three labels: null, or no settings at all, gives
            // "Unselected", true gives "On" and false gives "Off".
            when (smsPreferences?.smsConfirm) {
                null -> smsStarOption = "Unselected"
                true -> smsStarOption = "On"
                else -> smsStarOption = "Off"
            }
            when (smsPreferences?.smsReminder) {
                null -> smsExpiryReminderOption = "Unselected"
                true -> smsExpiryReminderOption = "On"
                else -> smsExpiryReminderOption = "Off"
            }
            when (smsPreferences?.smsStop) {
                null -> smNotificationPreviousOption = "Unselected"
                true -> smNotificationPreviousOption = "On"
                else -> smNotificationPreviousOption = "Off"
            }
            val eventProperties = EventPropertiesBuilder()
            eventProperties.putString("Start parking", smsStarOption)
            eventProperties.putString("Expiry reminder", smsExpiryReminderOption)
            eventProperties.putString("Stop parking", smNotificationPreviousOption)
            eventProperties.putString("Flow type", "New")
            eventProperties.putString("First time parking", "Yes")
            // The same three labels go out both as a tracked event and as Amplitude user
            // properties before the screen moves on.
            eventTracker.track("sms_notifications_set", eventProperties.getParams())
            val properties = Identify()
            properties.set("Notifications: Start parking SMS", smsStarOption)
            properties.set("Notifications: Expiry reminder SMS", smsExpiryReminderOption)
            properties.set("Notifcations: Stop parking SMS", smNotificationPreviousOption)
            Amplitude.getInstance().identify(properties)
            findNavController().navigate(R.id.action_paymentload_to_check, null)
        }
    }

    private fun onLoadStateChanged(loadResult: Result?) {
        // Any status other than NONE adds the children; NONE leaves the progress view showing.
        if (loadResult != Result.NONE) {
            showPaymentFragments()
        }
    }

    private fun showPaymentFragments() {
        val childModeBundle = Bundle()
        childModeBundle.putBoolean("childMode", true)

        val context = requireContext()
        // Reads the app's default shared preferences file; a missing HasNeverParked key counts as
        // false.
        val sharedPreferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        sharedPreferences.edit()
        val hasNeverParked = sharedPreferences.getBoolean("HasNeverParked", false)
        val smsOnlyFlow = viewModel.shouldShowSmsSettings(hasNeverParked)

        val chosenFragment: Fragment
        // The flag picks which SMS child is shown, and each branch yields that child's loading
        // stream. Only the SMS-only child gets the childMode arguments, and only that branch sets
        // the Amplitude toggle-group property.
        val smsLoading = if (smsOnlyFlow) {
            val smsOnlyFragment = FirstBookingSmsOnlyFragment()
            chosenFragment = smsOnlyFragment
            chosenFragment.arguments = childModeBundle
            val identify = Identify()
            identify.set("Expiry SMS toggle group: Yes/No", "No")
            Amplitude.getInstance().identify(identify)
            smsOnlyFragment.subject
        } else {
            val upsellFragment = SmsUpsellFragment()
            chosenFragment = upsellFragment
            upsellFragment.getLoadingSubject()
        }

        val paymentFragment = FirstBookingPaymentOptionsFragment()
        paymentFragment.arguments = childModeBundle
        // Both child pages have to report they are loaded before the content is shown
        Observable.combineLatest(smsLoading, paymentFragment.selectionSubject, SmsAndPayLoadedCombiner.INSTANCE)
            .subscribe { updateLoadingState(it) }

        // Both children are swapped in one transaction, tagged by class simple name, so they
        // appear together.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_first_booking_payment_sms_options, chosenFragment, chosenFragment::class.java.simpleName)
            replace(R.id.fragment_first_booking_payment_payment_options, paymentFragment, FirstBookingPaymentOptionsFragment::class.java.simpleName)
            commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_first_booking_select_payment, container, false).apply {
            progressBar = findViewById(R.id.progress_container)
            mainContent = findViewById(R.id.main_content)
            scrollView = findViewById(R.id.root_layout)
            nextButton = findViewById(R.id.combinedNextButton)
            eventNotesInfoMessage = findViewById(R.id.firstbooking_select_event_info_message)
            // Progress starts visible and is hidden only by updateLoadingState.
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eventTracker = CompositeEventTracker.getInstance(requireContext())

        // When SMS settings already exist the children are added at once; otherwise they wait for
        // the initial data status.
        if (viewModel.sessionBuilder.smsSettings.getValue() != null) {
            showPaymentFragments()
        } else {
            // Observed once with the fragment as owner, so a later status change does not add the
            // children a second time.
            viewModel.initialDataStatus.observeOnce(this) { loadState -> onLoadStateChanged(loadState) }
        }
        nextButton.setOnClickListener { view -> onNextClicked(view) }
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // never touches views that no longer exist.
        viewModel.eventNotes.observe(viewLifecycleOwner, Observer { smsEventNotes -> updateEventNotes(smsEventNotes) })

    }
}
