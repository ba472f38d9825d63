/*
 * Runs the SMS notification step of the first booking flow, with three yes/no choices: booking
 * confirmation, expiry reminder and parking stop. It loads stored choices through the
 * activity-scoped view model and copies each toggle into viewModel.sessionBuilder.smsSettings. On
 * Next it checks that all three are chosen, then sends them in a PutUserRequest. Both loading and
 * saving report through a Result LiveData: NONE shows progress, DEFAULT applies the choices or
 * moves on, and EMPTY shows a popup with the status label. In childMode the Next button is hidden,
 * so error messages come only from the view model's smsSettingsIncomplete signal.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.account.model.SmsPreferences
import app.account.request.PutUserRequest
import app.api.UserUpdateTask
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.ErrorStatusAction
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.ui.ColoredLinkSpan
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.CollapsibleSmsOption
import rx.subjects.PublishSubject
import co.uk.zaltevel.android.widgets.InformationMessageView
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify

class FirstBookingSmsOnlyFragment : Fragment() {
	/**
	 * Scoped to the activity, so the stored settings and load status outlive this fragment's view
	 * and are shared with other fragments of that activity.
	 */
	private val viewModel: FirstBookingViewModel by activityViewModels()

	private lateinit var smsBookingConfirmOption: CollapsibleSmsOption

	private lateinit var smsExpiryReminderOption: CollapsibleSmsOption

	private lateinit var smsParkingStopOption: CollapsibleSmsOption

	private lateinit var nextButton: Button

	private lateinit var progressView: View

	private lateinit var eventNotesInfoMessage: InformationMessageView

	private lateinit var eventTracker: CompositeEventTracker

	/**
	 * Read from the arguments. It hides the Next button, removes the layout padding and keeps the
	 * event notes hidden.
	 */
	private var childMode: Boolean = false

	/**
	 * Kept as a field so that onSmsStatusChanged can detach this same instance from
	 * smsSettingsStatus.
	 */
	private lateinit var loadSmsObserver: Observer<Result>

	/**
	 * Emits false while the settings load and true once DEFAULT or EMPTY arrives. A PublishSubject
	 * does not replay, so subscribers see only later values.
	 */
	val subject = PublishSubject.create<Boolean>()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_first_booking_sms_only, container, false)
		// The lateinit views are assigned here, and every handler below depends on them. Using one
		// before onCreateView throws UninitializedPropertyAccessException.
		smsBookingConfirmOption = view.findViewById(R.id.smsBookingConfirmOption)
		smsExpiryReminderOption = view.findViewById(R.id.smsExpiryReminderOption)
		smsParkingStopOption = view.findViewById(R.id.smsParkingStopOption)
		nextButton = view.findViewById(R.id.nextButton)
		progressView = view.findViewById(R.id.progress_container)
		eventNotesInfoMessage = view.findViewById(R.id.firstbooking_sms_only_event_info_message)
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		eventTracker = CompositeEventTracker.getInstance(requireContext())
		val arguments = arguments
		// With no arguments, childMode stays false and the Next button keeps the visibility set in
		// the layout.
		if (arguments != null) {
			childMode = arguments.getBoolean("childMode", false)
			if (childMode) {
				nextButton.visibility = View.GONE
				// Gone padding from SMS only layout
				view.findViewById<View>(R.id.sms_only_layout)?.setPadding(0, 0, 0, 0)
			} else {
				nextButton.visibility = View.VISIBLE
			}
		}

		val smsNotificationsInfo: TextView = requireView().findViewById(R.id.smsNotificationsInfo)
		val yourText = getString(R.string.sms_notifications_page_information)
		val pricesParkingText = getString(R.string.session_details_prices)

		val spannableString = SpannableString(yourText)
		val spannableStringValue = spannableString.toString()
		// Returns -1 when the prices phrase is not part of the info text, and the text is then
		// shown with no bold and no link. For example, a phrase found at index 20 with length 14
		// makes both spans cover characters 20 up to, but not including, 34.
		val start = spannableStringValue.indexOf(pricesParkingText)
		if (start >= 0) {
			spannableString.setSpan(
				StyleSpan(Typeface.BOLD),
				start,
				start + pricesParkingText.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			val clickable: ClickableSpan = object : ColoredLinkSpan(context?.applicationContext) {
				override fun onClick(widget: View) {
					openPricesSheet()
				}
			}
			spannableString.setSpan(
				clickable,
				start,
				start + pricesParkingText.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			// A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
			smsNotificationsInfo.setMovementMethod(LinkMovementMethod.getInstance())
		}

		smsNotificationsInfo.setText(spannableString)

		loadSmsObserver = Observer { onSmsStatusChanged(it) }

		// Each option's selection stream feeds one setter, which writes only its own field.
		smsBookingConfirmOption.getSelectedListener().subscribe {
			onBookingConfirmChanged(it)
		}
		smsExpiryReminderOption.getSelectedListener().subscribe {
			onExpiryReminderChanged(it)
		}
		smsParkingStopOption.getSelectedListener().subscribe {
			onParkingStopChanged(it)
		}

		// A true value marks every unanswered option with an error, even when the Next button is
		// hidden.
		viewModel.smsSettingsIncomplete.observe(
			viewLifecycleOwner,
			Observer { onValidationRequested(it) }
		)

		nextButton.setOnClickListener { onNextClicked(it) }

		viewModel.eventNotes.observe(
			viewLifecycleOwner,
			Observer { onEventNotesChanged(it) }
		)

		// Settings that are already loading (NONE) or loaded (DEFAULT) are reused. A null or EMPTY
		// status starts a fresh load, and the LiveData returned by loadSmsSettings is observed.
		val loadStatus = viewModel.smsSettingsStatus.value
		if (loadStatus != null && loadStatus != Result.EMPTY) {
			viewModel.smsSettingsStatus.observe(viewLifecycleOwner, loadSmsObserver)
		} else {
			viewModel.loadSmsSettings().observe(viewLifecycleOwner, loadSmsObserver)
		}
	}

	private fun onSmsStatusChanged(status: Result) {
		if (status == Result.NONE) {
			progressView.visibility = View.VISIBLE
			subject.onNext(false)
		} else if (status == Result.DEFAULT) {
			progressView.visibility = View.GONE
			subject.onNext(true)
			// If nothing is stored yet, no option changes and the observer stays attached. A null
			// field leaves its option in its current state.
			viewModel.sessionBuilder.smsSettings.value?.let { smsSettings ->
				smsSettings.smsConfirm?.let {
					smsBookingConfirmOption.setSelectedState(it)
				}
				smsSettings.smsReminder?.let {
					smsExpiryReminderOption.setSelectedState(it)
				}
				smsSettings.smsStop?.let {
					smsParkingStopOption.setSelectedState(it)
				}

				// Detaching after the first applied DEFAULT stops later emissions from overwriting
				// what the user picks afterwards.
				viewModel.smsSettingsStatus.removeObserver(loadSmsObserver)
			}
		} else if (status == Result.EMPTY) {
			// EMPTY counts as a failed load: the popup shows status.label, and dismissing it goes
			// to SmsOnlyPopBackClickListener. If the fragment has no activity, nothing is shown
			// and progress stays visible.
			activity?.let { activity ->
				progressView.visibility = View.GONE
				subject.onNext(true)
				val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
				dialogBuilder.setTitle(R.string.info)
				dialogBuilder.message = status.label
				dialogBuilder.setPositiveButton(R.string.dismiss, SmsOnlyPopBackClickListener(this))
				dialogBuilder.show()
			}
		}
	}

	/**
	 * Clearing the error once a choice is made removes any message left by an earlier validation.
	 */
	private fun onBookingConfirmChanged(confirm: Boolean?) {
		updateSmsSettings(confirm, null, null)

		smsBookingConfirmOption.setErrorMessage(null)
	}

	private fun onExpiryReminderChanged(reminder: Boolean?) {
		updateSmsSettings(null, reminder, null)

		smsExpiryReminderOption.setErrorMessage(null)
	}

	private fun onParkingStopChanged(stop: Boolean?) {
		updateSmsSettings(null, null, stop)

		smsParkingStopOption.setErrorMessage(null)
	}

	/**
	 * A null argument means leave that field as it is. For example, with stored {confirm=false},
	 * the call (null, true, null) gives {confirm=false, reminder=true}, and stop keeps its
	 * previous value. Assigning value again notifies observers even when the same object was
	 * changed in place.
	 */
	private fun updateSmsSettings(confirm: Boolean?, reminder: Boolean?, stop: Boolean?) {
		var smsSettings: SmsPreferences? = viewModel.sessionBuilder.smsSettings.value
		if (smsSettings == null) {
			smsSettings = SmsPreferences()
		}

		confirm?.let { smsSettings.smsConfirm = it }
		reminder?.let { smsSettings.smsReminder = it }
		stop?.let { smsSettings.smsStop = it }
		viewModel.sessionBuilder.smsSettings.value = smsSettings
	}

	private fun setLoading(isLoading: Boolean) {
		// Looks up both views on every call, and requireView throws if the view no longer exists.
		requireView().findViewById<View>(R.id.main_content).visibility = if (isLoading) View.GONE else View.VISIBLE
		requireView().findViewById<View>(R.id.progress_container).visibility = if (isLoading) View.VISIBLE else View.GONE
	}

	private fun onValidationRequested(validationRequested: Boolean) {
		// Only show errors once user has requested validation
		if (validationRequested) {
			if (smsParkingStopOption.getSelected() == null) {
				smsParkingStopOption.setErrorMessage(getString(R.string.please_choose_sms))
			}
			if (smsExpiryReminderOption.getSelected() == null) {
				smsExpiryReminderOption.setErrorMessage(getString(R.string.please_choose_sms))
			}
			if (smsBookingConfirmOption.getSelected() == null) {
				smsBookingConfirmOption.setErrorMessage(getString(R.string.please_choose_sms))
			}

			// Focus always goes to the confirm option, even when only another option is missing.
			smsBookingConfirmOption.requestFocus()
		}
	}

	private fun onEventNotesChanged(eventNotes: String?) {
		eventNotesInfoMessage.setMessage(eventNotes)
		eventNotesInfoMessage.visibility = if (childMode || eventNotes.isNullOrEmpty())
			View.GONE
		else
			View.VISIBLE
	}

	private fun onNextClicked(view: View) {
		// Ends as the last failing check: confirm if it is unset, otherwise reminder, otherwise
		// stop. It is only tested against null. For example, with stop and confirm unset, both
		// show errors, errorView becomes the confirm option and nothing is saved.
		var errorView: CollapsibleSmsOption? = null

		if (smsParkingStopOption.getSelected() == null) {
			smsParkingStopOption.setErrorMessage(getString(R.string.please_choose_sms))
			errorView = smsParkingStopOption
		}
		if (smsExpiryReminderOption.getSelected() == null) {
			smsExpiryReminderOption.setErrorMessage(getString(R.string.please_choose_sms))
			errorView = smsExpiryReminderOption
		}
		if (smsBookingConfirmOption.getSelected() == null) {
			smsBookingConfirmOption.setErrorMessage(getString(R.string.please_choose_sms))
			errorView = smsBookingConfirmOption
		}

		if (errorView == null) {
			// Save SMS Settings
			val smsSettings = SmsPreferences()
			smsSettings.smsConfirm = smsBookingConfirmOption.getSelected()
			smsSettings.smsReminder = smsExpiryReminderOption.getSelected()
			smsSettings.smsStop = smsParkingStopOption.getSelected()

			// A new status is created for each save and starts at NONE, so the observer added
			// below shows the loading state first. LiveData also hands the latest value to an
			// observer added after the result is set.
			val status = MutableLiveData<Result>()
			status.value = Result.NONE

			val userRequest = PutUserRequest()
			userRequest.smsSettings = smsSettings

			val application = viewModel.getApplication<Application>()
			// The request runs on the io scheduler and its result arrives on the main thread.
			// Success goes to viewModel.onSmsSettingsSaved, errors go to ErrorStatusAction, and
			// both are given the same status object.
			UserUpdateTask(application, userRequest).execute()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{ viewModel.onSmsSettingsSaved(smsSettings, status, it) },
					ErrorStatusAction(status)
				)

			// Every valid click adds an observer to its own new status, bound to the view
			// lifecycle.
			status.observe(viewLifecycleOwner, Observer { onSaveSmsStatus(smsSettings, it) })
		}
	}

	private fun onSaveSmsStatus(smsSettings: SmsPreferences, status: Result) {
		if (status == Result.NONE) {
			setLoading(true)
		} else if (status == Result.DEFAULT) {
			// Analytics
			val smsBookingConfirmStatus = smsSettings.smsConfirm.let {
				// Maps a Boolean? to an analytics label: null gives "Unselected", true gives "On"
				// and false gives "Off".
				if (it == null) "Unselected" else if (it) "On" else "Off"
			}

			val smsExpiryStatus = smsSettings.smsReminder.let {
				if (it == null) "Unselected" else if (it) "On" else "Off"
			}

			val smsParkingStopStatus = smsSettings.smsStop.let {
				if (it == null) "Unselected" else if (it) "On" else "Off"
			}

			// Composite Event Trackers
			eventTracker.track(
				"sms_notifications_set",
				EventPropertiesBuilder().apply {
					putString("Start parking", smsBookingConfirmStatus)
					putString("Expiry reminder", smsExpiryStatus)
					putString("Stop parking", smsParkingStopStatus)
					putString("Flow type", "New")
					putString("First time parking", "Yes")
				}.params
			)

			// Amplitude
			val ampliPropObject = Identify()
			ampliPropObject.set("Notifications: Start parking SMS", smsBookingConfirmStatus)
			ampliPropObject.set("Notifications: Expiry reminder SMS", smsExpiryStatus)
			ampliPropObject.set("Notifcations: Stop parking SMS", smsParkingStopStatus)
			// Stores the same three labels as Amplitude user properties.
			Amplitude.getInstance().identify(ampliPropObject)

			// Moves on only after a DEFAULT save result, using the action supplied by the view
			// model.
			findNavController().navigate(viewModel.getPaymentNavAction(), null)
		} else if (status == Result.EMPTY) {
			// On a failed save the content comes back and the popup has no click listener, so the
			// user stays on this step and can try again. Without an activity, nothing changes.
			activity?.let { activity ->
				setLoading(false)
				val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
				dialogBuilder.setTitle(R.string.info)
				dialogBuilder.message = status.label
				dialogBuilder.setPositiveButton(R.string.dismiss, null)
				dialogBuilder.show()
			}
		}
	}

	private fun openPricesSheet() {
		// The current zone goes under the "zone" key, and the bundle holds null if no zone is set.
		val bundle = bundleOf("zone" to viewModel.zone.value)
		eventTracker.track(
			"view_pricing",
			EventPropertiesBuilder().apply {
				putString("Zone number", viewModel.zone.value?.zoneNumber)
				putString("Operator ID", viewModel.zone.value?.operatorName)
				putString("Flow type", "New")
				putString("First time parking", "Yes")
			}.params
		)
		val navController: NavController = findNavController()
		navController.navigate(R.id.action_paymentPage_to_pricesBottomSheet, bundle)
	}

	@Keep
	companion object {
		const val INITIAL_STATE: Int = 0
	}
}
