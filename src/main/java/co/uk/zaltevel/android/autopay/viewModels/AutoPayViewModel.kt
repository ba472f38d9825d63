/*
 * Holds the state behind the AutoPay setup and management screens: the account's vehicles and
 * their selection, payment cards, the existing registration and SMS settings, all published as
 * LiveData. loadAutoPayState chains the vehicle, registration, card and SMS-settings fetches into
 * one LoadState that fills the shared fields. activateVehicles and updateAutoPayVehicles first
 * pass through performZeroAuth, a zero-value card check with an optional 3DS challenge, and only
 * then submit vehicles. Each action returns a fresh LiveData that starts at Loading, and the
 * shared fields it reads, such as registration, newRegistration and smsSettings, must already be
 * filled by loadAutoPayState.
 */
package co.uk.zaltevel.android.autopay.viewModels

import android.app.Activity
import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.AuthHostLookup
import api.AutoPayStatusFetch
import api.AutoPaySubmit
import api.CardsFetch
import api.RegistrationFetch
import api.SmsSettingsFetch
import api.SmsSettingsUpdate
import api.VehicleActivationRequest
import api.VehicleLookup
import api.VehiclesFetch
import cards.ServiceSubtitle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.models.LoadRegistrationError
import co.uk.zaltevel.android.exceptions.UnsuccessfulResponseException
import co.uk.zaltevel.android.exceptions.threeDs.ThreeDsCancelThrowable
import co.uk.zaltevel.android.exceptions.threeDs.ThreeDsFailedThrowable
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.Analytics
import co.uk.zaltevel.android.utils.CardExpiryDateValidator
import co.uk.zaltevel.android.utils.DialogUtils
import co.uk.zaltevel.android.utils.ErrorMessageMapper
import co.uk.zaltevel.android.utils.UserIdFetcher
import config.AppConfig
import ctt.uk.co.api.zaltevel.rest.models.data.SMSSettings
import entities.AutoPayLocation
import entities.AutoPayStatus
import lists.listsDiffer
import messages.ResponseMessages
import payments.ThreeDsAuthenticator
import requests.ActivationRequest
import requests.RegisterVehiclesRequest
import requests.SmsSettingsRequest
import requests.ZeroAuthRequest
import responses.ApiResponse
import responses.CardsResponse
import responses.SetupTokenResponse
import responses.SmsSettingsResponse
import responses.VehiclesResponse
import responses.ZeroAuthResponse
import status.AutoPayState
import tracking.EventParamsBuilder
import viewstate.AutoPayPage
import viewstate.LoadState
import viewstate.SmsWarningState
import viewstate.VehicleSelection

class AutoPayViewModel(app: Application) : AndroidViewModel(app) {
    private val tag = AutoPayViewModel::class.java.simpleName

    /**
     * Account vehicles with a selected flag each; markSelectedVehicles flips these flags on the
     * existing items instead of building new ones.
     */
    val vehicles = MutableLiveData<List<VehicleSelection>>()
    val errorMessage = MutableLiveData<String>()
    val selectedVehicle = MutableLiveData<AutoPayLocation>()
    /**
     * Set only for responses carrying error code 463 in addVehicle, kept apart from the general
     * errorMessage.
     */
    val vehicleError = MutableLiveData<String>()
    val paymentCards = MutableLiveData<List<ServiceSubtitle>>()
    val selectedCard = MutableLiveData<ServiceSubtitle>()
    /**
     * Set to true by updateSelectedCard when the chosen card has expired, in which case
     * selectedCard keeps its previous card.
     */
    val cardExpired = MutableLiveData(false)
    val loadError = MutableLiveData<String>()
    val smsSettings = MutableLiveData<SMSSettings>()
    /**
     * Written only by loadAutoPayState, so it keeps its initial true until that load succeeds.
     */
    var newRegistration = true
        private set
    val showSmsWarning = MutableLiveData(false)
    val registration = MutableLiveData<AutoPayStatus>()
    /**
     * 3DS version from the zero-auth response; posted during performZeroAuth and added to
     * activation analytics and the crash-report key.
     */
    private val threeDsVersion = MutableLiveData<String>()
    val screen = MutableLiveData(AutoPayPage.ACCOUNT)
    /**
     * Reset to false at the start of each zero-auth and set to true only when the response carries
     * 3DS challenge data.
     */
    private var threeDsInProgress = false

    fun getSmsState(): LiveData<SmsWarningState> {
        // Stays Idle if the response is neither successful nor carries a message.
        val result = MutableLiveData<SmsWarningState>(SmsWarningState.Idle)
        RegistrationFetch(getApplication(), null).execute()
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response ->
                when {
                    response.isSuccess -> {
                        // Loaded(true) means the account already has at least one registration;
                        // null or empty data gives Loaded(false).
                        result.value = SmsWarningState.Loaded(!response.data.isNullOrEmpty())
                    }
                    ResponseMessages.hasMessage(response) -> {
                        result.value = SmsWarningState.Error(ResponseMessages.message(response))
                    }
                }
            }, { err ->
                result.value = SmsWarningState.Error(DialogUtils.messageFor(err))
            })
        return result
    }

    fun setSmsEnabled(value: Boolean) {
        // The existing settings object is changed in place and then reassigned, so observers are
        // notified even though the instance is the same; with no settings loaded the value stays
        // null.
        smsSettings.value = smsSettings.value?.also {
            it.smsConfirm = value
        }
    }

    /**
     * Runs the zero-auth card check and only submits the vehicle list when it succeeds; an
     * unsuccessful check becomes an UnsuccessfulResponseException and the submit is skipped.
     */
    fun updateAutoPayVehicles(
        autoPayId: Int,
        vrms: ArrayList<String>,
        paymentCard: ServiceSubtitle,
        activity: Activity
    ): LiveData<AutoPayState> {
        val result = MutableLiveData<AutoPayState>(AutoPayState.Loading)
        performZeroAuth(paymentCard, activity)
            .p { response ->
                if (response.isSuccess) {
                    val request = RegisterVehiclesRequest(vrms, paymentCard.id)
                    AutoPaySubmit(getApplication(), autoPayId, request).execute()
                } else wm.d_2.n(UnsuccessfulResponseException(response))
            }
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response: ApiResponse ->
                registration.value = null
                // The registration is cleared above for every response, successful or not, so the
                // next loadAutoPayState fetches it again through loadAutoPayRegistration.
                when {
                    response.isSuccess -> {
                        result.value = AutoPayState.Success
                        // Only success passes the submitted VRNs, so the analytics count and
                        // vehicle comparison use them; failures pass null.
                        sendManagementAnalytics(true, null, vrms, null)
                    }
                    ResponseMessages.hasMessage(response) -> {
                        result.value = AutoPayState.Error(ResponseMessages.message(response))
                        sendManagementAnalytics(
                            false,
                            ResponseMessages.message(response),
                            null,
                            null
                        )
                    }
                    else -> {
                        val errorMessage =
                            DialogUtils.genericErrorMessage(getApplication())
                        result.value = AutoPayState.Error(errorMessage)
                        sendManagementAnalytics(false, errorMessage, null, null)
                    }
                }
            }, { error ->
                val message = DialogUtils.messageFor(error)
                sendManagementAnalytics(false, message, null, null)
                // 3DS cancel and 3DS failure each get their own ThreeDs state and are not sent to
                // the crash reporter; every other error is recorded there.
                result.value = when (error) {
                    is ThreeDsCancelThrowable -> {
                        AutoPayState.ThreeDs(1, null)
                    }
                    is ThreeDsFailedThrowable -> {
                        AutoPayState.ThreeDs(2, null)
                    }
                    else -> {
                        Analytics.crashReporter().recordException(error)
                        AutoPayState.Error(DialogUtils.messageFor(error))
                    }
                }
            })
        return result
    }

    /**
     * On success the looked-up vehicle is appended to the current list already marked as selected,
     * so the list grows by one.
     */
    fun addVehicle(vehicle: AutoPayLocation) {
        val context = getApplication<Application>()
        VehicleLookup(context, vehicle).execute()
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response ->
                when {
                    response.isSuccess -> {
                        val newList = (vehicles.value?.toMutableList() ?: mutableListOf())
                        // A successful response with no data leaves the list and selection
                        // unchanged.
                        val added = response.data ?: return@K
                        newList.add(VehicleSelection(added, true))
                        vehicles.value = newList
                        // The selection is set to the vehicle passed in, not to the response data.
                        selectedVehicle.value = vehicle
                    }
                    ResponseMessages.hasMessage(response)
                            && ResponseMessages.errorCode(response) == 463 -> {
                        vehicleError.setValue(ResponseMessages.message(response))
                    }
                    ResponseMessages.hasMessage(response) -> {
                        errorMessage.value = ResponseMessages.message(response)
                    }
                    else -> {
                        errorMessage.setValue(DialogUtils.genericErrorMessage(context))
                    }
                }
            }, {
                errorMessage.setValue(DialogUtils.messageFor(it))
            })
    }

    private fun loadSmsSettings(): wm.d_2<SmsSettingsResponse> {
        return SmsSettingsFetch(getApplication()).execute()
    }

    fun loadPaymentCards() {
        fetchCards()
            .w(ym.a_2.b())
            .N(`in`.a_2.d())
            .K({ response ->
                if (response.isSuccess) {
                    // A failed response sets loadError and leaves paymentCards unchanged.
                    paymentCards.value = response.data
                } else {
                    loadError.value = getErrorMessage(response)
                }
            }, { err ->
                loadError.value = DialogUtils.messageFor(err)
            })
    }

    private fun loadVehicles(): wm.d_2<VehiclesResponse> {
        return VehiclesFetch(getApplication()).execute()
    }

    /**
     * Load vehicles, registration, cards and SMS settings to pre-fill the UI.
     */
    fun loadAutoPayState(): LiveData<AutoPayState> {
        val result = MutableLiveData<AutoPayState>(AutoPayState.Loading)
        // Each step feeds the next: the vehicles response and registration go to
        // buildAutoPayState, its LoadState and the cards response go to checkExclusionList, then
        // the SMS settings response goes to checkSmsSettings. Each of these throws
        // LoadRegistrationError on a failed response, and the error handler below shows that
        // error's message.
        loadVehicles()
            .q({ loadAutoPayRegistration() }, { response, status -> buildAutoPayState(response, status) })
            .q({ fetchCards() }, { state, response -> checkExclusionList(state, response) })
            .q({ loadSmsSettings() }, { state, response -> checkSmsSettings(state, response) })
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ state ->
                vehicles.value = state.vehicles
                paymentCards.value = state.cards
                smsSettings.value = state.smsSettings
                // True whenever there is no registration, whatever smsConfirm holds.
                // activateVehicles reads this to decide whether to submit the SMS settings.
                newRegistration = null == state.registration
                registration.value = state.registration
                // The warning shows only for an existing registration whose smsConfirm is false; a
                // null smsConfirm gives no warning.
                showSmsWarning.value = null != state.registration
                        && state.smsSettings.smsConfirm == false
                result.value = AutoPayState.Success
            }, { err ->
                if (err is LoadRegistrationError) {
                    // LoadRegistrationError already holds the server message or the generic
                    // fallback built by getErrorMessage.
                    result.value = AutoPayState.Error(err.errorMsg)
                } else {
                    result.value = AutoPayState.Error(DialogUtils.messageFor(err))
                }
            })
        return result
    }

    fun hasRegistration(): Boolean {
        return null != registration.value
    }

    /**
     * Turns a four-character expiry into the dash form the validator reads, e.g. "0426" gives
     * "04-2026"; any other length is returned unchanged and a null card or expiry gives null.
     */
    private fun cardExpiryText(card: ServiceSubtitle?): String? {
        var expiry = card?.expiry
        if (expiry?.length == 4) {
            val month = expiry.substring(0, 2)
            val year = expiry.substring(2)
            expiry = "$month-20$year"
        }
        return expiry
    }

    /**
     * True only when the validator reports a past expiry; a card with no expiry text counts as not
     * expired.
     */
    fun isCardExpired(card: ServiceSubtitle?): Boolean {
        val text = cardExpiryText(card)
        return text != null &&
                CardExpiryDateValidator(text, '-').errorResId == R.string.card_expiry_in_the_past
    }

    fun updateSelectedCard(card: ServiceSubtitle?) {
        if (!isCardExpired(card)) {
            selectedCard.value = card
            cardExpired.value = false
        } else {
            cardExpired.value = true
        }
    }

    /**
     * Resubmits the currently selected vehicles under the existing registration's id and card;
     * without a registration card, id or vehicle list it returns the failed LiveData straight away
     * and no request is sent.
     */
    fun computeAutoPayStatus(): MutableLiveData<AutoPayState> {
        val result = MutableLiveData<AutoPayState>(AutoPayState.Loading)
        // Returned as is when the registration or the vehicle list is incomplete
        val failed = MutableLiveData<AutoPayState>(AutoPayState)
        val card = registration.value?.card ?: return failed
        val autoPayId = registration.value?.id ?: return failed
        // Only selected entries are submitted; an empty selection is still sent as an empty VRN
        // list.
        val selected = vehicles.value?.filter {
            it.selected
        } ?: return failed
        AutoPaySubmit(
            getApplication(),
            autoPayId,
            RegisterVehiclesRequest(selected.map { it.location.vrn }, card.id)
        ).execute()
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response ->
                if (response.isSuccess) {
                    // Update registration with new vehicle details
                    registration.value =
                        registration.value?.copy(vehicles = selected.map { it.location })
                    // On success the local registration takes the selected vehicles, so
                    // markSelectedVehicles and later submits see the new set without a reload.
                    result.value = AutoPayState.Success
                } else {
                    val errors = response.errors
                    if (errors != null && errors.isNotEmpty()) {
                        // Only the first server error message is shown when several come back.
                        result.value = AutoPayState.Error(errors[0].message)
                    } else {
                        result.value = AutoPayState.Error(
                            DialogUtils.genericErrorMessage(getApplication())
                        )
                    }
                }
            }, { err ->
                result.value = AutoPayState.Error(DialogUtils.messageFor(err))
            })
        return result
    }

    /**
     * Reports only success or an error message; the status data in the response is not stored.
     */
    fun loadAutoPayStatus(autoPayId: Int): LiveData<AutoPayState> {
        val result = MutableLiveData<AutoPayState>(AutoPayState.Loading)
        val context = getApplication<Application>()
        AutoPayStatusFetch(context, autoPayId).execute()
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response: ApiResponse ->
                when {
                    response.isSuccess -> {
                        result.value = AutoPayState.Success
                    }
                    ResponseMessages.hasMessage(response) -> {
                        result.value = AutoPayState.Error(ResponseMessages.message(response))
                    }
                    else -> {
                        result.value =
                            AutoPayState.Error(DialogUtils.genericErrorMessage(context))
                    }
                }
            }, { err ->
                result.value = AutoPayState.Error(DialogUtils.messageFor(err))
            })
        return result
    }

    /**
     * A registration already in memory is reused; otherwise the first entry of the fetched list is
     * taken. An empty list gives null, which buildAutoPayState reads as no registration, and a
     * failed fetch becomes LoadRegistrationError.
     */
    private fun loadAutoPayRegistration(): wm.d_2<AutoPayStatus> {
        return wm.d_2.s(registration.value).p { current ->
            if (current != null) {
                wm.d_2.s(current)
            } else {
                RegistrationFetch(getApplication(), null).execute().p { response ->
                    if (response.isSuccess) {
                        if (!response.data.isNullOrEmpty()) {
                            wm.d_2.s(response.data!![0])
                        } else {
                            wm.d_2.s<AutoPayStatus?>(null)
                        }
                    } else {
                        wm.d_2.n(LoadRegistrationError(getErrorMessage(response)))
                    }
                }
            }
        }
    }

    private fun checkSmsSettings(
        state: LoadState, response: SmsSettingsResponse
    ): LoadState {
        if (response.isSuccess) {
            // Missing settings data falls back to a new SMSSettings, so the state always holds a
            // settings object after a successful fetch.
            state.smsSettings = response.data ?: SMSSettings()
            return state
        } else throw LoadRegistrationError(getErrorMessage(response))
    }

    private fun checkExclusionList(
        state: LoadState, response: CardsResponse
    ): LoadState {
        if (response.isSuccess) {
            // Stores the fetched cards in the state; a failed response aborts the load with
            // LoadRegistrationError.
            state.cards = response.data
            return state
        } else throw LoadRegistrationError(getErrorMessage(response))
    }

    /**
     * Prefers the server message and falls back to the app's generic error text.
     */
    private fun <T : ApiResponse> getErrorMessage(response: T): String {
        return if (ResponseMessages.hasMessage(response)) {
            ResponseMessages.message(response)
        } else DialogUtils.genericErrorMessage(getApplication())
    }

    /**
     * Both attestation settings come from remote config on every call, so a changed flag applies
     * to the next card fetch.
     */
    private fun fetchCards(): wm.d_2<CardsResponse> {
        val configuration = RemoteConfig.getInstance()
        val checkAttestation = configuration.getBoolean(
            "use_app_check"
        )
        val retryDelay = configuration.getLong(
            "attestation_retry_delay_sec")
        return CardsFetch(
            application = getApplication(),
            checkAttestation = checkAttestation,
            appId = AppConfig.appId(),
            forAutoPay = true,
            eventTracker = Analytics.eventTracker(getApplication()),
            attestationRetryDelaySeconds = retryDelay,
        ).execute()
    }

    /**
     * A failed vehicles response aborts the load with its error message before any state is built.
     */
    private fun buildAutoPayState(
        response: VehiclesResponse,
        status: AutoPayStatus?
    ): LoadState {
        if (!response.isSuccess) {
            throw LoadRegistrationError(getErrorMessage(response))
        }
        val state = LoadState()
        state.registration = status
        // Key the account's vehicles by VRN
        val accountMap = response.data.associateBy {
            it.vrn
        }
        // Without a registration nothing is selected; otherwise select the registered vehicles
        if (null == status) {
            // With no registration every account vehicle starts unselected.
            state.vehicles = accountMap.map {
                VehicleSelection(it.value, false)
            }
        } else {
            val registrationMap = status.vehicles?.associateBy {
                it.vrn
            }
            // Selects an account vehicle when its VRN is in the registration, e.g. account AB12
            // and CD34 with registration CD34 gives AB12 unselected and CD34 selected.
            // Registration vehicles missing from the account are dropped, and a registration with
            // null vehicles selects nothing.
            state.vehicles = accountMap.map { e ->
                VehicleSelection(
                    e.value,
                    null != registrationMap && registrationMap.containsKey(e.key)
                )
            }
        }
        return state
    }

    /**
     * Make an API call to activate the selected vehicles.
     */
    fun activateVehicles(
        vrnList: ArrayList<String>, paymentCard: ServiceSubtitle, activity: Activity
    ): LiveData<AutoPayState> {
        val result = MutableLiveData<AutoPayState>(AutoPayState.Loading)
        // A finishing activity cannot host a 3DS challenge, so no request is started.
        if (activity.isFinishing) {
            result.value = AutoPayState
            return result
        }
        val request = ActivationRequest(
            vrms = vrnList,
            cardId = paymentCard.id
        )
        // Order of steps: zero-auth card check, then vehicle activation, then for a new
        // registration the SMS settings update, whose response replaces the activation response in
        // the result.
        performZeroAuth(paymentCard, activity)
            .p { response ->
                if (response.isSuccess) {
                    // Zero-auth is done, so start vehicle activation:
                    VehicleActivationRequest(getApplication(), request).execute()
                } else wm.d_2.n(UnsuccessfulResponseException(response))
            }
            .p { response: ApiResponse ->
                // If vehicle activation has succeeded, check if we
                // also need to submit a registration request:
                if (response.isSuccess && newRegistration) {
                    submitRegistrationRequest()
                }
                // Pass errors along, successes we pass as they are
                else if (!response.isSuccess) wm.d_2.n(UnsuccessfulResponseException(response))
                else wm.d_2.s(response)
            }
            .N(`in`.a_2.d())
            .w(ym.a_2.b())
            .K({ response: ApiResponse ->
                registration.value = null
                // failureMessage stays null only on success; both failure branches share the
                // analytics and error-state code below.
                val failureMessage = when {
                    response.isSuccess -> {
                        sendActivationAnalytics(true, null, vrnList.size)
                        result.value = AutoPayState.Success
                        null
                    }
                    ResponseMessages.hasMessage(response) -> {
                        ResponseMessages.message(response)
                    }
                    else -> {
                        DialogUtils.genericErrorMessage(getApplication())
                    }
                }
                if (failureMessage != null) {
                    sendActivationAnalytics(false, failureMessage, null)
                    result.value = AutoPayState.Error(failureMessage)
                }
            }, { err ->
                // Failure: switch to error state
                val errorMessage = DialogUtils.messageFor(err) ?:
                    ErrorMessageMapper().map(err)
                sendActivationAnalytics(false, errorMessage, null)
                // Attaches the 3DS version reached, if any, to crash reports before the error is
                // recorded.
                threeDsVersion.value?.also {
                    Analytics.crashReporter().setKey("ThreeDS Version", it)
                }
                result.value = when (err) {
                    is ThreeDsCancelThrowable -> {
                        AutoPayState.ThreeDs(1, null)
                    }
                    is ThreeDsFailedThrowable -> {
                        AutoPayState.ThreeDs(2, null)
                    }
                    else -> {
                        Analytics.crashReporter().recordException(err)
                        AutoPayState.Error(DialogUtils.messageFor(err))
                    }
                }
            }
            )

        return result
    }

    /**
     * Null arguments, and a missing 3DS version or smsConfirm, leave those parameters out of the
     * event because sendAnalytics skips null pairs.
     */
    private fun sendActivationAnalytics(
        success: Boolean,
        failureReason: String?,
        vehiclesActivated: Int?,
    ) {
        sendAnalytics("autopay_activation",
            Pair("Outcome", if (success) "Success" else "Failure"),
            Pair("Payment type", "Card"),
            vehiclesActivated?.let { Pair("Vehicles count", it.toString()) },
            failureReason?.let { Pair("Failure reason", it) },
            threeDsVersion.value?.let { Pair("3DS version number", it) },
            smsSettings.value?.smsConfirm?.let {
                Pair("SMS value set", if (it) "Yes" else "No")
            }
        )
    }

    /**
     * Perform a 0-value auth so we can check if the card will work.
     * Depending on the card issuer's requirements, may need to initiate 3DS setup and authentication.
     */
    private fun performZeroAuth(card: ServiceSubtitle, activity: Activity): wm.d_2<ApiResponse> {
        val checkAttestation = RemoteConfig.getInstance().getBoolean(
            "use_app_check"
        )
        val retryDelay = RemoteConfig.getInstance().getLong(
            "attestation_retry_delay_sec"
        )
        // Cards that need no auth get a locally built success response and no network call is
        // made.
        if (card.isAuthNotRequired) {
            return wm.d_2.s(ApiResponse().apply { isSuccess = true })
        }
        val config = RemoteConfig.getInstance()
        // The app-check instance is initialised here and handed to both the 3DS setup and 3DS
        // challenge calls below.
        val appCheck = Analytics.appCheck()
        appCheck.init(getApplication())
        // The request is filled from remote config and the app id now; the user id, setup token
        // and challenge JWT are added to the same object as the chain goes on.
        val zeroAuthRequest = ZeroAuthRequest().apply {
            cardToken = card.cardId
            psp = config.getString("mit_auth_psp")
            oosFlag = config.getString("mit_auth_oos_flag")
            merchantAccount = config.getString("mit_auth_merchant_account")
            environment = AppConfig.appId()
        }
        threeDsInProgress = false
        return UserIdFetcher(getApplication())
            .execute()
            .p { userId: String ->
                zeroAuthRequest.userId = userId
                // prepare runs after the user id is set.
                zeroAuthRequest.prepare()
                // Request a setup token from the MIT auth host.
                AuthHostLookup(
                    getApplication(),
                    config.getString("mit_auth_host")
                )
                    .execute()
                    .p { setupToken: SetupTokenResponse ->
                        if (setupToken.isSuccess) {
                            // The setup token goes into the request and its setup data starts the
                            // 3DS setup; a failed token lookup becomes an
                            // UnsuccessfulResponseException.
                            zeroAuthRequest.setupToken = setupToken.data
                            Analytics.threeDsSetup(
                                appCheck.instance(), setupToken.setupData
                            )
                                .execute()
                        } else {
                            wm.d_2.n(UnsuccessfulResponseException(setupToken))
                        }
                    }
                    .p { _: String ->
                        ThreeDsAuthenticator(
                            context = getApplication(),
                            authRequest = zeroAuthRequest,
                            checkAttestation = checkAttestation,
                            eventTracker = Analytics.eventTracker(getApplication()),
                            attestationRetryDelaySeconds = retryDelay,
                        ).execute()
                    }
                    .p { zeroAuth: ZeroAuthResponse ->
                        if (zeroAuth.isSuccess) {
                            // No 3DS data means the card was authorised without a challenge, so
                            // this response is the final result.
                            val threeDsData = zeroAuth.data
                            if (threeDsData == null) {
                                threeDsInProgress = false
                                wm.d_2.s(zeroAuth)
                            } else {
                                threeDsInProgress = true
                                // postValue lets the version be set from any thread.
                                threeDsVersion.postValue(threeDsData.version)
                                // The challenge runs against the activity; its result JWT is added
                                // to the request and the setup token removed before the zero-auth
                                // is sent a second time, and that second response becomes the
                                // result.
                                Analytics.threeDsAuth(
                                    appCheck.instance(),
                                    threeDsData.challenge.transactionId,
                                    threeDsData.payload,
                                    threeDsData.version
                                )
                                    .execute(activity)
                                    .p { cardinalResponseJwt: String ->
                                        zeroAuthRequest.cardinalJwt = cardinalResponseJwt
                                        zeroAuthRequest.setupToken = null
                                        ThreeDsAuthenticator(
                                            context = getApplication(),
                                            authRequest = zeroAuthRequest,
                                            checkAttestation = checkAttestation,
                                            eventTracker = Analytics.eventTracker(getApplication()),
                                            attestationRetryDelaySeconds = retryDelay,
                                        ).execute()
                                    }
                            }
                        } else wm.d_2.n(UnsuccessfulResponseException(zeroAuth))
                    }
            }
    }

    /**
     * Picks the loaded card whose id matches the registration's card; with no match or no
     * registration the selection becomes null.
     */
    fun selectMatchingCard() {
        selectedCard.value = paymentCards.value?.firstOrNull {
            it.id == registration.value?.card?.id
        }
    }

    /**
     * Reselects vehicles from the registration's VRNs. If the registration or its vehicle list is
     * missing, each item keeps its current flag, and a null vehicle list becomes an empty list.
     */
    fun markSelectedVehicles() {
        val selected = registration.value?.vehicles?.map { vehicle ->
            vehicle.vrn
        }?.toCollection(ArrayList())
        vehicles.value = vehicles.value?.onEach { s ->
            s.selected = selected?.contains(s.location.vrn) ?: s.selected
        } ?: emptyList()
    }

    /**
     * Sends the current SMS settings as they stand; activateVehicles calls this only for a new
     * registration.
     */
    fun submitRegistrationRequest(): wm.d_2<ApiResponse> {
        val configuration = RemoteConfig.getInstance()
        val checkAttestation = configuration.getBoolean(
            "use_app_check"
        )
        val retryDelay = configuration.getLong(
            "attestation_retry_delay_sec"
        )
        val eventTracker = Analytics.eventTracker(getApplication())
        val context = getApplication<Application>()
        return SmsSettingsUpdate(
            context = context,
            request = SmsSettingsRequest().apply {
                settings = smsSettings.value
            },
            checkAttestation = checkAttestation,
            eventTracker = eventTracker,
            attestationRetryDelaySeconds = retryDelay,
        ).execute()
    }

    /**
     * Vehicles changed is reported only when a current selection exists and listsDiffer reports a
     * difference from the submitted list. Payment changed compares the selected card's id with the
     * card argument, which every call in this class passes as null.
     */
    private fun sendManagementAnalytics(
        success: Boolean,
        failureReason: String?,
        vehicles: List<String>? = emptyList(),
        card: ServiceSubtitle? = null,
    ) {
        // Compare the currently selected vehicles with the submitted ones
        val selectedVrns = this.vehicles.value?.filter {
            it.selected
        }?.map {
            it.location.vrn
        }
        val vehiclesChanged = selectedVrns != null && listsDiffer(selectedVrns, vehicles)
        val paymentChanged = selectedCard.value?.id != card?.id
        sendAnalytics("autopay_management",
            Pair("Outcome", if (success) "Success" else "Failure"),
            Pair("Payment changed", if (paymentChanged) "Yes" else "No"),
            Pair("Vehicles changed", if (vehiclesChanged) "Yes" else "No"),
            vehicles?.let { Pair("Vehicles count", it.size.toString()) },
            failureReason?.let { Pair("Failure reason", it) },
            smsSettings.value?.smsConfirm?.let {
                if (it) Pair("SMS value set", "Yes") else Pair("SMS value set", "No")
            }
        )
    }

    /**
     * Null pairs are skipped, so callers can pass optional parameters inline as null.
     */
    fun sendAnalytics(event: String, vararg parameters: Pair<String, String>?) {
        val builder = EventParamsBuilder()
        for (parameter in parameters) {
            if (parameter == null) {
                continue
            }
            builder.put(parameter.first, parameter.second)
        }
        Analytics.eventTracker(getApplication()).track(event, builder.build())
    }

    fun trackStartParkingSms(isChecked: String) {
        Analytics.notificationTracker(getApplication())
            .track("Notifications: Start parking SMS", isChecked)
    }

    /**
     * The validator is built with true as its third argument here; any result other than the
     * expires-soon string, including a past expiry, gives null.
     */
    fun getExpiryWarningResId(card: ServiceSubtitle?): Int? {
        val text = cardExpiryText(card)
        if (text != null) {
            val validator = CardExpiryDateValidator(text, '-', true)
            if (validator.errorResId == R.string.autopay_card_expires_soon) {
                return validator.errorResId
            }
        }
        return null
    }

    @Keep
    companion object
}
