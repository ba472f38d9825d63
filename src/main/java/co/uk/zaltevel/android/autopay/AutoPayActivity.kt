/*
 * Screen for setting up or managing an automatic payment registration: the user picks vehicles and
 * a payment card, then activates, updates or deactivates it. onCreate reads the optional intent
 * extras, binds the views and subscribes to many LiveData fields of AutoPayViewModel, whose
 * observers redraw the screen as data arrives. Network calls are Rx chains run on the io scheduler
 * and observed on the main thread, and their results go to static AutoPayViewModel helpers.
 * One-off outcomes come back as a MutableLiveData<Result>, where NONE shows the spinner, DEFAULT
 * is handled as success and EMPTY as failure, with a code and label. The fields registration,
 * operatorDetails and hasExistingAutoPay decide whether saving updates an existing setup or
 * creates a new one.
 */
package co.uk.zaltevel.android.autopay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.AddCardBottomDialog
import co.uk.zaltevel.android.dialogs.AddVehicleBottomDialog
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.dialogs.VehicleLimitDialog
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.InformationMessageView
import ctt.uk.co.api.zaltevel.rest.models.data.enums.AccountStatus
import app.account.model.AutoPayRegistration
import app.account.model.OperatorDetails
import app.account.model.PaymentCard
import app.account.model.SmsPreferences
import app.account.model.Vehicle
import app.api.DeleteAutoPayRequest
import app.api.OperatorDetailsRequest
import app.api.ZonesTask
import app.api.PostVehicleRequest
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AutoPayActivity : BaseActivity() {

    /**
     * Created once in onCreate and reused for every tap on the add card row; its saved-card
     * subject is subscribed only once, there.
     */
    private lateinit var addCardDialog: AddCardBottomDialog
    /**
     * Replaced on each add vehicle tap, and the previous sheet is dismissed first, so at most one
     * sheet is tracked at a time.
     */
    private var bottomSheetDialog: AddVehicleBottomDialog? = null
    /**
     * Created lazily by showVehicles; saveAutoPay and onVehicleAdded dereference it with !!, so
     * they rely on the vehicles list having been shown first.
     */
    private var vehicleAdapter: VehicleAdapter? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null

    private lateinit var eventTracker: CompositeEventTracker
    private lateinit var autoPayViewModel: AutoPayViewModel
    private lateinit var mainContentView: View
    private lateinit var progressSpinnerView: View
    private lateinit var activateButton: Button
    private lateinit var deactivateButton: TextView
    private lateinit var smsMessageView: TextView
    private lateinit var vehiclesRecycler: RecyclerView
    private lateinit var errorView: InformationMessageView
    private lateinit var operatorMoreInfo: TextView
    private lateinit var operatorLocationCount: TextView
    private lateinit var cardsRecyclerView: RecyclerView
    private lateinit var noVehiclesView: InformationMessageView
    private lateinit var selectedCardHasExpiredView: InformationMessageView
    private lateinit var addVehicleLayout: LinearLayout

    /**
     * Set only when onRegistrationChanged receives a non-null value and never reset to null there;
     * read by activateAutoPay, saveAutoPay and deactivateAutoPay.
     */
    private var registration: AutoPayRegistration? = null
    /**
     * Stored by showOperator; saveAutoPay needs it for a new activation, and it is passed on to
     * the info screen.
     */
    private var operatorDetails: OperatorDetails? = null
    /**
     * Mirrors whether the view model holds a registration; it picks the update or the create path
     * in saveAutoPay and onVehicleAdded.
     */
    private var hasExistingAutoPay = false
    /**
     * Taken from the launching intent; it decides whether dismissing the add vehicle dialog
     * finishes the screen and whether deactivation returns RESULT_OK.
     */
    private var cameFromPaymentCard = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autopay)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        eventTracker = CompositeEventTracker.getInstance(this)
        autoPayViewModel = ViewModelProvider(this).get(AutoPayViewModel::class.java)

        // The "registration" key matches the one written by getIntentForManagement;
        // getIntentForActivation writes none, so this is null for a new setup.
        cameFromPaymentCard = intent.getBooleanExtra("came_from_payment_card", false)
        val autoPayRegistration = intent.getParcelableExtra<AutoPayRegistration>("registration")
        // Seeded before the observers are attached; LiveData hands its current value to each
        // observer once the activity is started, so onRegistrationChanged still sees it.
        autoPayViewModel.autopayRegistration.value = autoPayRegistration
        var paymentCard = autoPayRegistration?.paymentMethod

        operatorLocationCount = findViewById(R.id.qpark_location_count)
        operatorMoreInfo = findViewById(R.id.qpark_more_info)
        operatorMoreInfo.setOnClickListener { openAutopayInfo(it) }
        noVehiclesView = findViewById(R.id.no_vehicles)
        vehiclesRecycler = findViewById(R.id.autopay_vehicle_list)
        activateButton = findViewById(R.id.activate_autopay)
        deactivateButton = findViewById(R.id.deactivate_autopay)
        smsMessageView = findViewById(R.id.autopay_sms_message)
        cardsRecyclerView = findViewById(R.id.autopay_payment_method_list)
        errorView = findViewById(R.id.error_view)
        selectedCardHasExpiredView = findViewById(R.id.card_has_expired)
        addVehicleLayout = findViewById(R.id.autopay_add_vehicle)
        progressSpinnerView = findViewById(R.id.progress_status)
        mainContentView = findViewById(R.id.content_scroll)

        setupRecycler(vehiclesRecycler)
        setupRecycler(cardsRecyclerView)

        val noteView = findViewById<TextView>(R.id.autopay_payment_sub_note)
        // With no card on the registration, the note asks for authorisation; otherwise the card
        // becomes the view model's selection and the note explains re-authorising on change.
        if (paymentCard == null) {
            noteView.text = getString(R.string.autopay_payment_method_auth_required, "ExamplePark")
        } else {
            autoPayViewModel.selectPaymentCard(paymentCard)
            noteView.text = getString(R.string.autopay_change_card_reauth_info)
        }

        // The spinner hides the content until a load result or an error handler calls
        // setLoading(false).
        setLoading(true)
        addVehicleLayout.setOnClickListener { showAddVehicleSheet(it) }
        activateButton.setOnClickListener { onSaveClick(it) }
        deactivateButton.setOnClickListener { confirmCardAuthentication(it) }

        val infoButton = findViewById<View>(R.id.autopay_payment_more_info)
        infoButton.visibility = View.VISIBLE
        infoButton.setOnClickListener {
            showInfoDialog(getString(R.string.autopay_payment_more_info_message))
        }

        // paymentCards is observed twice, here and below, so each card list update runs both
        // onPaymentMethodsLoaded and updatePaymentMethods.
        autoPayViewModel.autopayRegistration.observe(this, Observer { onRegistrationChanged(it) })
        autoPayViewModel.vehicles.observe(this, Observer { showVehicles(it) })
        autoPayViewModel.selectedCard.observe(this, Observer { updateErrorView(it) })
        autoPayViewModel.expiryInPast.observe(this, Observer { updateExpiredCardVisibility(it) })
        autoPayViewModel.paymentCards.observe(this, Observer { onPaymentMethodsLoaded(it) })

        addCardDialog = AddCardBottomDialog()
        // A newly saved card triggers onCardAdded, which reloads the screen data so the card
        // appears in the list.
        addCardDialog.getCardSavedSubject().subscribe { onCardAdded(it) }

        val cards = ArrayList<PaymentCard>()
        paymentCard = autoPayViewModel.autopayRegistration.value?.paymentMethod
        // The adapter starts with an empty list and the registration's card; updatePaymentMethods
        // fills the list once the cards load.
        val adapter = PaymentMethodAdapter(cards, paymentCard)
        adapter.addCardClicks.subscribe { showAddCardDialog(it) }
        adapter.selectClicks.subscribe { selectPaymentCard(it) }
        paymentMethodAdapter = adapter
        cardsRecyclerView.adapter = adapter

        autoPayViewModel.paymentCards.observe(this, Observer { updatePaymentMethods(it) })
        autoPayViewModel.generalError.observe(this, Observer { showInfoError(it) })
        autoPayViewModel.error.observe(this, Observer { showErrorMessage(it) })
        autoPayViewModel.selectedVehicle.observe(this, Observer { onVehicleAdded(it) })
        autoPayViewModel.cardError.observe(this, Observer { showInfoDialog(it) })
        autoPayViewModel.smsSettings.observe(this, Observer { updateSmsMessage(it) })
        autoPayViewModel.registration.observe(this, Observer { showOperator(it) })

        // Despite its name, this call only loads the screen data; nothing is submitted until the
        // user presses save.
        activateAutoPay()
        setLoading(true)
        // The operator id comes from remote config as a Long and is narrowed to Int; the response
        // and any error go to static view model handlers.
        val operatorId = RemoteConfig.getInstance().getLong("qpark_operator_id").toInt()
        val viewModel = autoPayViewModel
        OperatorDetailsRequest(viewModel.getApplication<Application>(), operatorId, true).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { AutoPayViewModel.onSmsSettingsResponse(viewModel, it) },
                { AutoPayViewModel.onLoadError(viewModel, it) }
            )
    }

    /**
     * Gives a list a vertical layout and a divider; if the drawable can't be loaded,
     * DividerItemDecoration keeps its default divider.
     */
    private fun setupRecycler(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(this)
        val decoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(recyclerView.context, R.drawable.list_divider_secondary)
        if (drawable != null) {
            decoration.setDrawable(drawable)
        }
        recyclerView.addItemDecoration(decoration)
    }

    private fun activateAutoPay() {
        // In onCreate the registration observer hasn't fired yet, because LiveData delivers only
        // after the activity starts, so the first call passes null here; later calls pass the
        // stored id.
        val operatorId = registration?.autoPayId
        // A new LiveData is created per call and starts at NONE, so observing it shows the spinner
        // at once; each call adds its own observer on its own LiveData.
        val result = MutableLiveData<Result>(Result.NONE)
        val viewModel = autoPayViewModel
        // Reloads the account data behind the screen and reports progress through result
        ZonesTask(viewModel.getApplication<Application>(), false).execute()
            .flatMap({ AutoPayViewModel.getRegistrationObservable(viewModel, operatorId, it) },
                { response, autoPayRegistration -> AutoPayViewModel.mapRegistrationResponse(viewModel, response, autoPayRegistration) })
            .flatMap(CountryAuthFunc(viewModel), AutoPayViewModelReducer(viewModel))
            .flatMap(CardFetchFunc(viewModel), AutoPayRecordReducer(viewModel))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ AutoPayViewModel.applyRegistration(viewModel, result, it) }, ErrorHandlerAction(viewModel, result))
        // NONE keeps the spinner, EMPTY hides it and shows the result label, DEFAULT only hides
        // it; other Result values are ignored.
        result.observe(this, Observer {
            if (it == Result.NONE) {
                setLoading(true)
            }
            else if (it == Result.EMPTY) {
                setLoading(false)
                UiUtils.showMessageOrToast(this, it.label, false)
            }
            else if (it == Result.DEFAULT) {
                setLoading(false)
            }
        })
    }

    /**
     * Checks run in order: at least one selected vehicle, then a selected card; each failed check
     * reveals its inline message and returns without a network call.
     */
    private fun saveAutoPay() {
        val selected = vehicleAdapter!!.items.filter { it.isSelected }
        // Only the registration marks (vrm) of the ticked vehicles are sent.
        val vehicles = ArrayList(selected.map { it.vehicle.vrm })
        if (vehicles.isEmpty()) {
            noVehiclesView.visibility = View.VISIBLE
            return
        }
        val paymentCard = autoPayViewModel.selectedCard.value
        if (paymentCard == null) {
            errorView.visibility = View.VISIBLE
            return
        }
        // hasExistingAutoPay is set true only together with registration, so the !! holds here;
        // the create path relies on showOperator having already stored operatorDetails.
        if (hasExistingAutoPay) {
            val autoPayId = registration!!.autoPayId
            autoPayViewModel.activateAutoPayWithVehicles(autoPayId, vehicles, paymentCard, this)
                    .observe(this, Observer { onUpdateResult(it) })
        } else {
            val operatorId = operatorDetails!!.id
            autoPayViewModel.activateAutoPay(operatorId, vehicles, paymentCard, this)
                    .observe(this, Observer { onActivationResult(it) })
        }
    }

    /**
     * Only hides the message; showing it is left to saveAutoPay and onRegistrationChanged.
     */
    private fun updateErrorView(paymentCard: PaymentCard?) {
        if (paymentCard != null) {
            errorView.visibility = View.GONE
        }
    }

    private fun updatePaymentMethods(cards: List<PaymentCard>) {
        paymentMethodAdapter?.setItems(cards)
    }

    /**
     * Stops the spinner first, so a failed load leaves the content visible behind the dialog.
     */
    private fun showInfoError(error: String?) {
        setLoading(false)
        UiUtils.showDialog(this, getString(R.string.info), error, false)
    }

    private fun showErrorMessage(error: String?) {
        setLoading(false)
        UiUtils.showDialog(this, getString(R.string.info), error, false)
    }

    /**
     * Null switches to activate mode; a registration switches to manage mode with a save button, a
     * deactivate option and a new title.
     */
    private fun onRegistrationChanged(registration: AutoPayRegistration?) {
        if (registration == null) {
            deactivateButton.visibility = View.GONE
            activateButton.text = getString(R.string.autopay_activate)
            hasExistingAutoPay = false
        } else {
            deactivateButton.visibility = View.VISIBLE
            activateButton.text = getString(R.string.save)
            title = getString(R.string.prompt_account_autopay)
            hasExistingAutoPay = true
            this@AutoPayActivity.registration = registration
            if (registration.status === AccountStatus.SUSPENDED) {
                errorView.setMessage(getString(R.string.autopay_card_expired))
                errorView.visibility = View.VISIBLE
            } else {
                errorView.setMessage(getString(R.string.autopay_no_payment_method_selected))
                errorView.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces a selected card that has no pan, such as the one carried by the registration, with
     * the full record of the same cardId, e.g. a selected card 7 with null pan becomes the loaded
     * card 7; without a match the selection stays as it is.
     */
    private fun onPaymentMethodsLoaded(cards: List<PaymentCard>?) {
        val selectedCard = autoPayViewModel.selectedCard.value
        if (selectedCard == null || selectedCard.pan != null) {
            return
        }
        if (cards != null) {
            for (card in cards) {
                if (card.cardId == selectedCard.cardId) {
                    // Setting the value notifies the selectedCard observers again, which hides the
                    // no card message.
                    autoPayViewModel.selectedCard.value = card
                    return
                }
            }
        }
    }

    /**
     * Handles the outcome of a new activation; the spinner shows only while the code is NONE.
     */
    private fun onActivationResult(code: Result) {
        setLoading(code == Result.NONE)
        if (code == Result.DEFAULT) {
            setResult(Activity.RESULT_OK)
            UiUtils.showDialog(this,
                    getString(R.string.autopay_activated_title),
                    getString(R.string.autopay_activated_message),
                    true)
        } else if (code == Result.EMPTY) {
            // Code 1 offers a dialog whose positive button resubmits the same selections, code 2
            // shows an authorisation failure, and any other code shows the label or a generic
            // error.
            when (code.code) {
                1 -> {
                    val builder = PopupDialog.PopupDialogBuilder(this)
                    builder.setTitle(R.string.autopay_auth_cancel_title)
                    builder.setMessage(R.string.autopay_auth_cancel_message)
                    builder.setPositiveButton(R.string.autopay_auth_cancel_continue_button) { dialog, which -> retryAutoPaySubmit(dialog, which) }
                    builder.setNeutralButton(R.string.autopay_auth_cancel_button, null)
                    builder.verticalActions = true
                    builder.cancelable = true
                    builder.canceledOnTouchOutside = true
                    val popup = builder.create()
                    popup.setPositiveTextColor(ContextCompat.getColor(popup.context, R.color.primary))
                    popup.setNeutralTextColor(ContextCompat.getColor(popup.context, R.color.warning))
                    popup.show()
                }
                2 -> {
                    val threeDsErrorBuilder = PopupDialog.PopupDialogBuilder(this)
                    threeDsErrorBuilder.setTitle(R.string.threeds_error_no_token_dialog_title)
                    threeDsErrorBuilder.setMessage(R.string.autopay_auth_failed)
                    threeDsErrorBuilder.setPositiveButton(R.string.ok, null)
                    threeDsErrorBuilder.show()
                }
                else -> {
                    val message = code.label
                        ?: getString(R.string.generic_sorry_error)
                    UiUtils.showDialog(this,
                            getString(R.string.info),
                            message,
                            false)
                }
            }
        }
    }

    /**
     * Same branches as onActivationResult but for updating an existing setup: success shows a
     * message instead of a dialog, and the retry goes through onUpdateCancelContinue.
     */
    private fun onUpdateResult(code: Result) {
        setLoading(code == Result.NONE)
        if (code == Result.DEFAULT) {
            setResult(Activity.RESULT_OK)
            UiUtils.showMessageOrToast(this, getString(R.string.autopay_updated_message), true)
        } else if (code == Result.EMPTY) {
            when (code.code) {
                1 -> {
                    val builder = PopupDialog.PopupDialogBuilder(this)
                    builder.setTitle(R.string.autopay_auth_cancel_title)
                    builder.setMessage(R.string.autopay_auth_cancel_update_message)
                    builder.setPositiveButton(R.string.autopay_auth_cancel_continue_button) { dialog, which -> onUpdateCancelContinue(dialog, which) }
                    builder.setNeutralButton(R.string.autopay_auth_cancel_button, null)
                    builder.verticalActions = true
                    builder.cancelable = true
                    builder.canceledOnTouchOutside = true
                    val popup = builder.create()
                    popup.setPositiveTextColor(ContextCompat.getColor(popup.context, R.color.primary))
                    popup.setNeutralTextColor(ContextCompat.getColor(popup.context, R.color.warning))
                    popup.show()
                }
                2 -> {
                    val threeDsErrorBuilder = PopupDialog.PopupDialogBuilder(this)
                    threeDsErrorBuilder.setTitle(R.string.threeds_error_no_token_dialog_title)
                    threeDsErrorBuilder.setMessage(R.string.autopay_auth_update_failed)
                    threeDsErrorBuilder.setPositiveButton(R.string.ok, null)
                    threeDsErrorBuilder.show()
                }
                else -> {
                    val message = code.label
                        ?: getString(R.string.generic_sorry_error)
                    UiUtils.showDialog(this,
                            getString(R.string.info),
                            message,
                            false)
                }
            }
        }
    }

    private fun selectPaymentCard(card: PaymentCard) {
        autoPayViewModel.selectPaymentCard(card)
    }

    /**
     * The isAdded check stops a second showNow of the same fragment instance, which
     * FragmentManager rejects for a fragment that is already added.
     */
    private fun showAddCardDialog(aVoid: Void?) {
        if (!addCardDialog.isAdded) {
            addCardDialog.showNow(supportFragmentManager, AddCardBottomDialog.TAG)
        }
    }

    /**
     * A fresh ArrayList copy is handed to the adapter rather than the observed list itself, and
     * the adapter is reattached on every update.
     */
    private fun showVehicles(list: List<VehicleItem>) {
        if (vehicleAdapter == null) {
            vehicleAdapter = VehicleAdapter()
        }
        vehicleAdapter?.setItems(ArrayList(list))
        vehiclesRecycler.adapter = vehicleAdapter
    }

    /**
     * Used for card errors and the payment info button; it stops the spinner, and the dialog
     * closes itself on confirm.
     */
    private fun showInfoDialog(message: String?) {
        setLoading(false)
        val infoDialog = VehicleLimitDialog(this, message)
        infoDialog.confirmSignal.subscribe { infoDialog.dismiss() }
        infoDialog.show()
    }

    private fun showAddVehicleSheet(view: View) {
        // dismissAllowingStateLoss avoids an exception if the old sheet is dismissed after the
        // activity state was saved.
        bottomSheetDialog?.dismissAllowingStateLoss()
        bottomSheetDialog = AddVehicleBottomDialog()
        bottomSheetDialog?.vehicleSubject?.subscribe { onVehicleSelected(it) }
        bottomSheetDialog?.show(supportFragmentManager, AddVehicleBottomDialog.logTag)
    }

    /**
     * Saves the chosen vehicle to the account; the response and errors go to the view model's
     * static handlers while the spinner is shown.
     */
    private fun onVehicleSelected(vehicle: Vehicle) {
        setLoading(true)
        val viewModel = autoPayViewModel
        PostVehicleRequest(viewModel.getApplication<Application>(), vehicle).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { AutoPayViewModel.onVehicleSelected(viewModel, vehicle, it) },
                { AutoPayViewModel.onGenericError(viewModel, it) }
            )
    }

    /**
     * Overrides the text only when all three SMS preferences are null; otherwise the layout's own
     * text stays.
     */
    private fun updateSmsMessage(smsPreferences: SmsPreferences) {
        if (smsPreferences.smsConfirm == null && smsPreferences.smsReminder == null && smsPreferences.smsStop == null) {
            smsMessageView.text = getString(R.string.autopay_sms_message_not_set)
        }
    }

    private fun onCardAdded(value: String?) {
        UiUtils.showSnackbar(findViewById(R.id.root_layout), getString(R.string.message_card_added), -1, null)
        activateAutoPay()
    }

    /**
     * The analytics event is sent only for a non-empty nickname; the vehicle is added to the
     * adapter already ticked.
     */
    private fun onVehicleAdded(vehicle: Vehicle) {
        val nickname = vehicle.nickname
        if (nickname != null && !nickname.isEmpty()) {
            eventTracker.track("vehicle_added_with_nickname", null)
        }
        noVehiclesView.visibility = View.GONE
        val adapter = vehicleAdapter
        adapter!!.items.add(VehicleItem(vehicle, true))
        // With an existing setup and loaded cards, the vehicle is added on the server; with no
        // cards, e.g. an empty list, or no existing setup, the data is reloaded instead.
        if (hasExistingAutoPay) {
            val paymentCards = autoPayViewModel.paymentCards.value
            if (paymentCards == null || paymentCards.isEmpty()) {
                activateAutoPay()
            } else {
                autoPayViewModel.addVehicle(vehicle).observe(this, Observer { onAddVehicleResult(it) })
            }
        } else {
            activateAutoPay()
        }
    }

    /**
     * Success shows a dialog whose dismiss may close the screen; failure reloads the data so the
     * list matches the server again.
     */
    private fun onAddVehicleResult(code: Result) {
        setLoading(code == Result.NONE)
        if (code == Result.DEFAULT) {
            val builder = PopupDialog.PopupDialogBuilder(this)
            builder.setTitle(R.string.message_vehicle_added)
            builder.setMessage(R.string.autopay_added_vehicle_message)
            builder.setPositiveButton(R.string.dismiss) { dialog, which -> onAddVehicleDismiss(dialog, which) }
            builder.show()
        } else if (code == Result.EMPTY) {
            activateAutoPay()
        }
    }

    /**
     * operatorDetails is still null if the operator response hasn't arrived yet.
     */
    private fun openAutopayInfo(view: View) {
        val intent = Intent(this, AutopayInfoActivity::class.java)
        intent.putExtra("tag_operator_details", operatorDetails)
        startActivity(intent)
    }

    private fun retryAutoPaySubmit(dialog: DialogInterface, which: Int) {
        saveAutoPay()
    }

    private fun onUpdateCancelContinue(dialog: DialogInterface, which: Int) {
        saveAutoPay()
    }

    /**
     * Asks for confirmation before deactivating; the neutral button only closes the dialog.
     */
    private fun confirmCardAuthentication(button: View) {
        val builder = PopupDialog.PopupDialogBuilder(this)
        builder.setTitle(R.string.autopay_deactivate_title)
        builder.setMessage(R.string.autopay_deactivate_message)
        builder.setPositiveButton(R.string.autopay_deactivate) { dialog, which -> deactivateAutoPay(dialog, which) }
        builder.setNeutralButton(R.string.cancel, null)
        builder.show()
    }

    /**
     * The deactivate button is visible only in manage mode, where registration has been stored, so
     * the !! relies on that.
     */
    private fun deactivateAutoPay(dialog: DialogInterface, which: Int) {
        val viewModel = autoPayViewModel
        val autoPayId = registration!!.autoPayId
        val result = MutableLiveData<Result>(Result.NONE)
        DeleteAutoPayRequest(viewModel.getApplication<Application>(), autoPayId).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthStatusAction(result, viewModel), ErrorStatusAction(result))
        result.observe(this, Observer { onDeactivateResult(it) })
    }

    /**
     * Closes the screen after a vehicle is added, except when it was opened from the payment card
     * flow.
     */
    private fun onAddVehicleDismiss(dialog: DialogInterface, which: Int) {
        if (!cameFromPaymentCard) {
            finish()
        }
    }

    /**
     * Each finished attempt logs one analytics event with its outcome; a failure also records the
     * label, or the generic text when the label is null.
     */
    private fun onDeactivateResult(result: Result) {
        setLoading(result == Result.NONE)
        val properties = EventPropertiesBuilder()
        if (result == Result.DEFAULT) {
            properties.putString("Outcome", "Success")
            eventTracker.track("autopay_deactivation", properties.getParams())
            // Only the payment card flow is told about a successful deactivation through the
            // activity result.
            if (cameFromPaymentCard) {
                setResult(Activity.RESULT_OK)
            }
            UiUtils.showMessageOrToast(this, getString(R.string.autopay_deactivate_success), true)
        } else if (result == Result.EMPTY) {
            val error = result.label
                ?: getString(R.string.generic_sorry_error)
            properties.putString("Outcome", "Failure")
            properties.putString("Failure reason", error)
            eventTracker.track("autopay_deactivation", properties.getParams())
            UiUtils.showDialog(this,
                    getString(R.string.info),
                    error,
                    false)
        }
    }

    private fun onSaveClick(view: View) {
        saveAutoPay()
    }

    private fun updateExpiredCardVisibility(show: Boolean) {
        selectedCardHasExpiredView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The zone count is an Int when zones exist and the string "0" otherwise, and either becomes
     * the format argument, e.g. 12 zones format the label with 12.
     */
    private fun showOperator(operatorDetails: OperatorDetails) {
        this.operatorDetails = operatorDetails
        operatorMoreInfo.visibility = View.VISIBLE

        val zones = this.operatorDetails!!.zones
        val zoneCount: Any = if (zones != null) zones.size else "0"
        val locationsLabel = getString(R.string.autopay_locations_number, zoneCount)
        operatorLocationCount.text = locationsLabel
        operatorLocationCount.visibility = View.VISIBLE
        (findViewById<View>(R.id.activity_autopay_operator_name) as TextView).text = operatorDetails.name
    }

    /**
     * The spinner and the content are never shown together.
     */
    private fun setLoading(loading: Boolean) {
        progressSpinnerView.visibility = if (loading) View.VISIBLE else View.GONE
        mainContentView.visibility = if (loading) View.GONE else View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes this screen instead of navigating to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        @Keep
        @JvmStatic
        fun getIntentForActivation(context: Context): Intent {
            return Intent(context, AutoPayActivity::class.java)
        }

        /**
         * Puts the registration under the key onCreate reads, so the screen opens in manage mode
         * with that registration's card preselected.
         */
        @Keep
        @JvmStatic
        fun getIntentForManagement(context: Context, registration: AutoPayRegistration): Intent {
            val intent = Intent(context, AutoPayActivity::class.java)
            intent.putExtra("registration", registration)
            return intent
        }
    }
}
