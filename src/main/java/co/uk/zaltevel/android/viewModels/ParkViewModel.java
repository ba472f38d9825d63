/*
 * Holds the state of a parking purchase screen in LiveData holders and runs the network calls
 * behind it, from loading the zone through pricing to payment. readIntent seeds the zone, permit,
 * extend and park-again values, and handleParkingInfo, requestPrice and isSessionActive unbox some
 * of them without null checks, so readIntent runs before those. startPurchase loads the zone,
 * either from the intent's parcel or by id, and resolves a permit for permit-only zones;
 * onDetailsResponse then turns the zone into flags such as stoppable, buyable, purchaseMode and
 * needsTime. loadParkingSites and refreshCheckStatus fill the vehicle list and the SMS
 * preferences, requestPrice asks for tariffs, and submitPayment builds a booking request from this
 * shared state, validates it and fetches a 3-D Secure token when the response requires one.
 * Setters that change the booking mark a loaded favourite as modified, and each kept subscription
 * is cancelled when a new call of its kind starts and in onCleared.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.checkout.PermitFinder;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.payment.PriceCheckAndThreeDs;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.VehicleFormatter;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.FavouriteState;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.account.model.Duration;
import app.account.model.ParkingZone;
import app.account.model.Permit;
import app.account.model.SmsPreferences;
import app.account.model.TariffPeriod;
import app.account.model.Transaction;
import app.account.model.Vehicle;
import app.account.model.VehicleRegistration;
import app.account.request.BookingSummaryRequest;
import api.model.response.AdditionalRcResponse;
import api.model.response.BookingOptionsResponse;
import api.model.response.ErrorDetail;
import api.model.response.GetThreeDsResponse;
import api.model.response.UserDetails;
import api.model.response.VehiclesResponse;
import api.model.response.ZoneResponse;
import app.api.GetVehiclesRequest;
import app.api.TariffsRequest;
import app.api.ThreeDsTokenTask;
import app.api.ValidateRequest;
import app.api.ZoneByIdTask;
import app.api.ZonesTask;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.observables.BlockingObservable;
import rx.schedulers.Schedulers;

public class ParkViewModel extends AndroidViewModel {
    private MutableLiveData<ArrayList<Vehicle>> locations;
    private MutableLiveData<String> infoMessage;
    private MutableLiveData<String> errorMessage;
    private MutableLiveData<ErrorDetail> locationResult;
    private MutableLiveData<Throwable> fetchError;
    private MutableLiveData<String> vrnMessage;
    private MutableLiveData<ErrorDetail> singleResult;
    private MutableLiveData<Throwable> checkError;
    private MutableLiveData<String> message;
    private MutableLiveData<String> registration;
    private MutableLiveData<Throwable> purchaseError;
    private MutableLiveData<ErrorDetail> lookupResult;
    private MutableLiveData<Boolean> loading;
    private MutableLiveData<Boolean> showPayment;
    private MutableLiveData<Boolean> extendFlag;
    private MutableLiveData<Boolean> purchaseEnabled;
    private MutableLiveData<Integer> duration;
    private MutableLiveData<Long> startTime;
    private MutableLiveData<SmsPreferences> basket;
    private MutableLiveData<Duration> favouriteDuration;
    private MutableLiveData<Integer> favouriteType;
    private MutableLiveData<Boolean> hasParkAgain;
    private MutableLiveData<ParkingZone> zone;
    private MutableLiveData<Boolean> stoppable;
    private MutableLiveData<Boolean> buyable;
    private MutableLiveData<Integer> maxStay;
    private MutableLiveData<Integer> extendMinutes;
    private MutableLiveData<Integer> minDuration;
    private MutableLiveData<ActionType> purchaseMode;
    private MutableLiveData<Permit> permit;
    private MutableLiveData<Boolean> parkBee;
    private MutableLiveData<Boolean> canPark;
    private MutableLiveData<Boolean> hasCharge;
    private MutableLiveData<Boolean> needsTime;
    private MutableLiveData<BookingOptionsResponse> parkResult;
    private MutableLiveData<Boolean> hasAuditLink;
    private MutableLiveData<AdditionalRcResponse> paymentResult;
    private MutableLiveData<Boolean> loadingOp;
    private MutableLiveData<Boolean> purchasing;
    private MutableLiveData<Boolean> tagged;
    private MutableLiveData<GetThreeDsResponse> durationResult;
    private MutableLiveData<Boolean> sessionActive;
    private MutableLiveData<Boolean> confirm;
    private MutableLiveData<Boolean> hasCharge2;
    private MutableLiveData<Boolean> extended;
    private MutableLiveData<Boolean> requireAuth;
    private MutableLiveData<ArrayList<String>> validVehicles;
    private MutableLiveData<Integer> zoneId;
    private MutableLiveData<Integer> permitId;
    private MutableLiveData<Integer> permitTypeId;
    private MutableLiveData<String> extendAuditLink;
    private MutableLiveData<String> extendVehicleId;
    private MutableLiveData<String> parkAgainVrn;
    private MutableLiveData<String> extendEndDate;
    private MutableLiveData<String> zoneDescription;
    private MutableLiveData<Boolean> useEndDate;
    private MutableLiveData<Transaction> bookingInfo;
    private MutableLiveData<Boolean> secondRun;
    private MutableLiveData<Vehicle> selectedLocation;
    private MutableLiveData<TariffPeriod> selectedDuration;
    /**
     * Zone parcel taken from the intent by readIntent; startPurchase uses it once, in place of a
     * network lookup, and then sets it back to null.
     */
    private ParkingZone pendingZone;
    private DateTimeHelper settings;
    /**
     * Zone-aware ISO format used for every time string put into a request and for parsing
     * extendEndDate back in submitPayment.
     */
    private SimpleDateFormat timeFormat;
    private VehicleFormatter locationFinder;
    /**
     * UTC ISO format used only to parse incoming UTC strings: the intent's extend end date and the
     * booking transaction's start and end.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Each subscription field keeps the latest request of one kind, so that starting it again
     * cancels the one still running, and onCleared can cancel it.
     */
    private Subscription loadSubscription;
    private Subscription checkSubscription;
    private Subscription purchaseSubscription;
    private Subscription paymentSubscription;

    /**
     * Every holder starts empty, so getValue returns null until a setter, readIntent or a response
     * handler writes it.
     */
    public ParkViewModel(Application app) {
        super(app);

        locations = new MutableLiveData<>();
        infoMessage = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        fetchError = new MutableLiveData<>();
        locationResult = new MutableLiveData<>();
        vrnMessage = new MutableLiveData<>();
        singleResult = new MutableLiveData<>();
        zone = new MutableLiveData<>();
        hasParkAgain = new MutableLiveData<>();
        stoppable = new MutableLiveData<>();
        buyable = new MutableLiveData<>();
        maxStay = new MutableLiveData<>();
        extendMinutes = new MutableLiveData<>();
        minDuration = new MutableLiveData<>();
        purchaseMode = new MutableLiveData<>();
        parkBee = new MutableLiveData<>();
        canPark = new MutableLiveData<>();
        hasCharge = new MutableLiveData<>();
        checkError = new MutableLiveData<>();
        message = new MutableLiveData<>();
        registration = new MutableLiveData<>();
        purchaseError = new MutableLiveData<>();
        lookupResult = new MutableLiveData<>();
        loading = new MutableLiveData<>();
        showPayment = new MutableLiveData<>();
        duration = new MutableLiveData<>();
        extendFlag = new MutableLiveData<>();
        purchaseEnabled = new MutableLiveData<>();
        startTime = new MutableLiveData<>();
        basket = new MutableLiveData<>();
        favouriteDuration = new MutableLiveData<>();
        favouriteType = new MutableLiveData<>();
        needsTime = new MutableLiveData<>();
        hasAuditLink = new MutableLiveData<>();
        parkResult = new MutableLiveData<>();
        paymentResult = new MutableLiveData<>();
        loadingOp = new MutableLiveData<>();
        purchasing = new MutableLiveData<>();
        tagged = new MutableLiveData<>();
        durationResult = new MutableLiveData<>();
        sessionActive = new MutableLiveData<>();
        confirm = new MutableLiveData<>();
        hasCharge2 = new MutableLiveData<>();
        extended = new MutableLiveData<>();
        requireAuth = new MutableLiveData<>();
        validVehicles = new MutableLiveData<>();
        zoneId = new MutableLiveData<>();
        permit = new MutableLiveData<>();
        permitId = new MutableLiveData<>();
        permitTypeId = new MutableLiveData<>();
        extendAuditLink = new MutableLiveData<>();
        extendVehicleId = new MutableLiveData<>();
        parkAgainVrn = new MutableLiveData<>();
        extendEndDate = new MutableLiveData<>();
        zoneDescription = new MutableLiveData<>();
        useEndDate = new MutableLiveData<>();
        bookingInfo = new MutableLiveData<>();
        secondRun = new MutableLiveData<>();
        selectedLocation = new MutableLiveData<>();
        selectedDuration = new MutableLiveData<>();

        pendingZone = null;

        settings = new DateTimeHelper();
        timeFormat = settings.getIsoFormatWithZone();
        dateFormat = settings.getUtcIsoFormat();
        locationFinder = new VehicleFormatter();
    }

    /**
     * Only a favourite already marked as something other than None changes: a booking loaded with
     * a favourite duration is set to Favourite by readIntent, and the first later change of
     * vehicle, duration or start time turns it into FavouriteModified. A null or None type is left
     * as it is.
     */
    private void markFavouriteModified() {
        if (favouriteType.getValue() != null && favouriteType.getValue() != FavouriteState.None.getValue()) {
            favouriteType.setValue(FavouriteState.FavouriteModified.getValue());
        }
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public void setRegistration(String registration) {
        this.registration.setValue(registration);
    }

    public MutableLiveData<Boolean> getShowPayment() {
        return showPayment;
    }

    public void setFavouriteType(int type) {
        favouriteType.setValue(type);
    }

    public MutableLiveData<SmsPreferences> getBasket() {
        return basket;
    }

    public void setPurchaseEnabled(Boolean enabled) {
        purchaseEnabled.setValue(enabled);
    }

    public MutableLiveData<Boolean> getExtendFlag() {
        return extendFlag;
    }

    public void setSecondRun(Boolean secondRun) {
      this.secondRun.setValue(secondRun);
    }

    public MutableLiveData<Long> getStartTime() {
        return startTime;
    }

    public void setTagged(Boolean tagged) {
        this.tagged.setValue(tagged);
    }

    public MutableLiveData<BookingOptionsResponse> getParkResult() {
        return parkResult;
    }

    public void setExtended(Boolean value) {
        extended.setValue(value);
    }

    /**
     * Returns the holder written by setInfoMessage; the preferred text from onLocationResponse
     * goes to the holder returned by getMessage instead.
     */
    public MutableLiveData<String> getInfoMessage() {
        return message;
    }

    public void setRequireAuth(boolean requireAuth) {
        this.requireAuth.setValue(requireAuth);
    }

    /**
     * Returns the holder that requestPrice fills with the first tariff error, or with null when
     * the failed response lists none.
     */
    public MutableLiveData<ErrorDetail> getLookupResult() {
        return singleResult;
    }

    /**
     * Passing null, as requestPrice does on success, still marks a loaded favourite as modified.
     */
    public void setSelectedDuration(TariffPeriod duration) {
        selectedDuration.setValue(duration);

        markFavouriteModified();
    }

    public MutableLiveData<Throwable> getCheckError() {
        return checkError;
    }

    public void setSelectedLocation(Vehicle location) {
        selectedLocation.setValue(location);

        markFavouriteModified();
    }

    public MutableLiveData<Transaction> getBookingInfo() {
        return bookingInfo;
    }

    /**
     * Searches the loaded vehicle list in order and takes the first vehicle whose id equals
     * vehicleId. A null id, a list that is not yet loaded or no match leaves the selection and the
     * favourite state untouched.
     */
    public void selectLocationById(final String vehicleId) {
        Vehicle selectedLocation = null;
        ArrayList<Vehicle> locations = this.locations.getValue();

        if (vehicleId != null && locations != null) {
            for (Vehicle loc : locations) {
                if (vehicleId.equals(loc.getVehicleId())) {
                    selectedLocation = loc;
                    break;
                }
            }
        }

        if (selectedLocation != null) {
            this.selectedLocation.setValue(selectedLocation);

            markFavouriteModified();
        }
    }

    public MutableLiveData<GetThreeDsResponse> getDurationResult() {
        return durationResult;
    }

    /**
     * Same result rules as selectLocationById, but the lookup by registration is done by
     * VehicleFormatter over the current vehicle list.
     */
    public void selectLocation(String registration) {
        Vehicle selectedLocation = locationFinder.findByRegistration(locations.getValue(), registration);

        if (selectedLocation != null) {
            this.selectedLocation.setValue(selectedLocation);

            markFavouriteModified();
        }
    }

    /**
     * Returns the holder that onStatusResponse fills with the first error of a failed account
     * response.
     */
    public MutableLiveData<ErrorDetail> getSingleResult() {
        return lookupResult;
    }

    public void setConfirm(Boolean confirmed) {
        confirm.setValue(confirmed);
    }

    /**
     * Fetches the user details for the SMS preferences. Any transport failure still leaves basket
     * set, because onBasketError stores empty preferences.
     */
    public void refreshCheckStatus() {

        if (checkSubscription != null)
            checkSubscription.unsubscribe();

        checkSubscription = new GetVehiclesRequest(getApplication()).execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onStatusResponse,this::onBasketError);

    }

    public void setSessionActive(boolean active) {
        sessionActive.setValue(active);
    }

    public MutableLiveData<ArrayList<String>> getValidVehicles() {
        return validVehicles;
    }

    public void setLoadingFlag(Boolean loading) {
        this.loading.setValue(loading);
    }

    public MutableLiveData<String> getVrnMessage() {
        return vrnMessage;
    }

    public void setShowPaymentFlag(Boolean showPayment) {
        this.showPayment.setValue(showPayment);
    }

    public MutableLiveData<ArrayList<Vehicle>> getLocations() {
        return locations;
    }

    /**
     * Writes the hasCharge2 holder; the holder returned by getNeedsTime is set only by
     * onDetailsResponse.
     */
    public void setNeedsTime(Boolean needsTime) {
        this.hasCharge2.setValue(needsTime);
    }

    public MutableLiveData<ActionType> getPurchaseMode() {
        return purchaseMode;
    }

    public void setBasket(SmsPreferences model) {
        basket.setValue(model);
    }

    public void setExtendFlag(Boolean extend) {
        extendFlag.setValue(extend);
    }

    public Integer getZoneId() {
        return zoneId.getValue();
    }

    public void setStartTime(Long startTime) {
        this.startTime.setValue(startTime);

        markFavouriteModified();
    }

    public void readIntent(Intent intent) {
        // Missing int extras read as 0, so a zero zone, permit or permit type id means none was
        // passed; handleParkingInfo looks up a permit only when the permit id is 0.
        zoneId.setValue(intent.getIntExtra("zoneId", 0));
        pendingZone = intent.getParcelableExtra("zone");
        permitId.setValue(intent.getIntExtra("KEY_PERMIT_ID", 0));
        permitTypeId.setValue(intent.getIntExtra("KEY_PERMIT_TYPE_ID", 0));
        extendAuditLink.setValue(intent.getStringExtra("KEY_EXTEND_AUDIT_LINK"));
        extendVehicleId.setValue(intent.getStringExtra("KEY_EXTEND_VEHICLE_ID"));
        parkAgainVrn.setValue(intent.getStringExtra("KEY_PARK_AGAIN_VRN"));
        // Park again is on only for a non-empty registration: null or "" gives false.
        hasParkAgain.setValue(parkAgainVrn.getValue() != null && parkAgainVrn.getValue().length() > 0);
        validVehicles.setValue(intent.getStringArrayListExtra("KEY_VALID_VEHICLES"));

        if (intent.getExtras() != null) {
            // The presence of the key alone marks the booking as a favourite, and the duration
            // itself may be null.
            if (intent.getExtras().containsKey("KEY_FAVOURITE_DURATION")) {
                favouriteDuration.setValue(intent.getParcelableExtra("KEY_FAVOURITE_DURATION"));
                favouriteType.setValue(FavouriteState.Favourite.getValue());
            }
        }

        // These four flags get a definite false here, so that isSessionActive and the checks in
        // requestPrice and submitPayment see a value and not null.
        sessionActive.setValue(false);
        confirm.setValue(false);
        secondRun.setValue(false);
        useEndDate.setValue(false);

        // The UTC end date of the session extended is converted to the zone-aware format. If
        // parsing fails, extendEndDate stays unset. Park again sends one too: no start for it.
        String utcEndTime = intent.getStringExtra("KEY_EXTEND_END_DATE_UTC");
        if (utcEndTime != null && extendAuditLink.getValue() != null) {
            try {
                Date d = dateFormat.parse(utcEndTime);
                extendEndDate.setValue(timeFormat.format(d.getTime()));
            } catch (ParseException e) {
                //ignore
            }
        }
    }

    public void setParkResult(BookingOptionsResponse response) {
        parkResult.setValue(response);
    }

    public MutableLiveData<Boolean> getBuyable() {
        return buyable;
    }

    public void setInfoMessage(String message) {
        this.message.setValue(message);
    }

    public MutableLiveData<Boolean> getCanPark() {
        return canPark;
    }

    public void setBookingInfo(Transaction transaction) {
        bookingInfo.setValue(transaction);
    }

    public MutableLiveData<Boolean> getHasCharge() {
        return hasCharge;
    }

    public void setUseEndDate(Boolean useEndDate) {
        this.useEndDate.setValue(useEndDate);
    }

    /**
     * Returns the raw value, which is null until onDetailsResponse has run.
     */
    public Boolean getHasAuditLink() {
        return hasAuditLink.getValue();
    }

    /**
     * True while a session is being extended, that is, when an extend audit link came with the
     * intent.
     */
    public MutableLiveData<Boolean> getVehicleSelectionLocked() {
        return hasAuditLink;
    }

    public void setVrnMessage(String msg) {
        vrnMessage.setValue(msg);
    }

    public MutableLiveData<Boolean> getTagged() {
        return tagged;
    }

    public MutableLiveData<Boolean> getStoppable() {
        return stoppable;
    }

    public MutableLiveData<Boolean> getPurchasing() {
        return purchasing;
    }

    public MutableLiveData<Boolean> getLoadingOp() {
        return loadingOp;
    }

    public MutableLiveData<Integer> getDuration() {
        return duration;
    }

    public MutableLiveData<Boolean> getHasParkAgain() {
        return hasParkAgain;
    }

    public MutableLiveData<String> getRegistrationValue() {
        return registration;
    }

    public MutableLiveData<Boolean> getParkBee() {
        return parkBee;
    }

    public MutableLiveData<Integer> getFavouriteTypeValue() {
        return favouriteType;
    }

    public MutableLiveData<Boolean> getExtended() {
        return extended;
    }

    public MutableLiveData<Boolean> getPurchaseEnabledValue() {
        return purchaseEnabled;
    }

    public MutableLiveData<Boolean> getRequireAuth() {
        return requireAuth;
    }

    public MutableLiveData<Boolean> getSecondRun() {
        return secondRun;
    }

    public MutableLiveData<Boolean> getConfirm() {
        return confirm;
    }

    public MutableLiveData<String> getExtendAuditLink() {
        return extendAuditLink;
    }

    /**
     * Unboxes the holder, so it relies on readIntent or setSessionActive having stored a value
     * first.
     */
    public boolean isSessionActive() {
        return sessionActive.getValue();
    }

    public MutableLiveData<String> getExtendEndDate() {
        return extendEndDate;
    }

    public MutableLiveData<Boolean> getNeedsTime() {
        return needsTime;
    }

    public String getExtendVehicleId() {
        return extendVehicleId.getValue();
    }

    public MutableLiveData<Boolean> getUseEndDate() {
        return useEndDate;
    }

    public MutableLiveData<Duration> getFavouriteDuration() {
        return favouriteDuration;
    }

    /**
     * Runs inside the flatMap of startPurchase, on the io scheduler, and blocks that thread until
     * the permit lookup emits its first item. For a successful permit-only zone with no permit id
     * from the intent, it collects the permit's registrations and publishes the permit and its
     * ids; any other zone passes through unchanged.
     */
    public Observable<ZoneResponse> handleParkingInfo(ZoneResponse response) {
        if (response.getSuccess() && response.getZone().isPermitOnly()) {
            if (getPermitId() == 0) {
                PermitFinder finder = new PermitFinder(getApplication(), response.getZone(), null) ;

                Observable<Permit> obs = finder.findPermit();

                Permit permit = (Permit) BlockingObservable.from(obs).first();

                if (permit != null) {
                    ArrayList<String> vehicles = new ArrayList<>();

                    if(permit.getVehicles() != null && !permit.getVehicles().isEmpty()){
                        for (VehicleRegistration veh : permit.getVehicles()) {
                            vehicles.add(veh.getVrm());
                        }
                    }

                    // postValue is used because this runs off the main thread; setValue would
                    // throw there.
                    validVehicles.postValue(vehicles);
                    this.permit.postValue(permit);
                    // Replacing the 0 default means a later startPurchase for the same view model
                    // skips the permit lookup.
                    permitId.postValue(Integer.valueOf(permit.getId()));
                    permitTypeId.postValue(permit.getPermitTypeId());
                }
            }

        }

        return Observable.just(response);
    }

    public MutableLiveData<ParkingZone> getZone() {
        return zone;
    }

    public MutableLiveData<ErrorDetail> getLocationResult() {
        return locationResult;
    }

    /**
     * A successful response always leaves basket non-null. A failed one reports only its first
     * error, or null when none is listed.
     */
    public void onStatusResponse(UserDetails response) {
        if (response.getSuccess()) {
            SmsPreferences prefs = response.getSmsSettings();

            // fall back to empty preferences when none are returned
            if (prefs == null) {
                prefs = new SmsPreferences();
            }

            setBasket(prefs);
        } else if (response.getErrors() != null && response.getErrors().size() > 0) {
            lookupResult.setValue((ErrorDetail) response.getErrors().get(0));
        } else {
            lookupResult.setValue(null);
        }
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    /**
     * The error is dropped: the screen goes on with empty SMS preferences, as for a successful
     * response that lacks them.
     */
    public void onBasketError(Throwable e) {
        SmsPreferences prefs = new SmsPreferences();
        basket.setValue(prefs);
    }

    public MutableLiveData<Integer> getMinDuration() {
        return minDuration;
    }

    public MutableLiveData<Integer> getMaxStay() {
        return maxStay;
    }

    public MutableLiveData<Integer> getExtendMinutes() {
        return extendMinutes;
    }

    /**
     * Stores the vehicles for the picker, keeping only those whose registration is in
     * validVehicles when that list is non-empty. Example: valid list [AB12CDE] and vehicles
     * AB12CDE and XY34ZZZ leave only AB12CDE, while a null or empty valid list keeps both. A null
     * vehicle list becomes an empty one, so observers always receive a list on success.
     */
    public void onLocationResponse(VehiclesResponse response) {
        if (response.getSuccess()) {

            // The preferred text goes to the holder returned by getMessage.
            if (!TextUtils.isEmpty(response.getPreferred())) {
                infoMessage.setValue(response.getPreferred());
            }

            ArrayList<Vehicle> vehicles = response.getVehicles();

            if( vehicles != null ){

                ArrayList<String> validVehicles = this.validVehicles.getValue();

                if( validVehicles != null && validVehicles.size() > 0){
                    ArrayList<Vehicle> filteredVehicles = new ArrayList<>();

                    for(Vehicle vehicle: vehicles){
                        if (validVehicles.contains( vehicle.getVrm() ) ){
                            filteredVehicles.add( vehicle );
                        }
                    }

                    this.locations.setValue(filteredVehicles);
                }
                else{
                    this.locations.setValue(vehicles);
                }
            }
            else {
                this.locations.setValue(new ArrayList<>());
            }
        } else if (response.getErrors() != null && response.getErrors().size() > 0) {
            locationResult.setValue((ErrorDetail) response.getErrors().get(0));
        } else {
            locationResult.setValue(null);
        }
    }

    public String getParkAgainVrn() {
        return parkAgainVrn.getValue();
    }

    public MutableLiveData<String> getZoneDescription() {
        return zoneDescription;
    }

    /**
     * Turns a successful zone response into the screen's flags, in an order that matters: parkBee
     * reads purchaseMode, and needsTime reads parkBee, stoppable and buyable, so each is set
     * before it is read. The zone itself is published last, so observers of zone see every flag
     * already set.
     */
    public void onDetailsResponse(ZoneResponse response) {
        if (response.getSuccess()) {
            ParkingZone zone = response.getZone();
            // Both stoppable and buyable are false while extending, whatever the zone allows.
            stoppable.setValue(extendAuditLink.getValue() == null && zone.getAllowLatePay() && zone.getMaxLatePayDays() > 0);
            buyable.setValue(extendAuditLink.getValue() == null && zone.isAllowAdvanceParking() && zone.getMaxAdvanceDays() > 0);

            // A missing zone value is stored as 0 rather than null.
            maxStay.setValue(zone.getMaxLatePayDays() != null ? zone.getMaxLatePayDays().intValue() : 0);
            extendMinutes.setValue(zone.getMinLatePayHours() != null ? zone.getMinLatePayHours().intValue() : 0);
            minDuration.setValue(zone.getMaxAdvanceDays() != null ? zone.getMaxAdvanceDays().intValue() : 0);

            // Example: a charge method of 2 gives STOPSTART, while null or 0 gives BUYTIME.
            purchaseMode.setValue((zone.getChargeMethod() != null && zone.getChargeMethod() != 0 ?
                    ActionType.STOPSTART : ActionType.BUYTIME));

            parkBee.setValue(zone.getProvider() == Provider.ParkBee && purchaseMode.getValue() == ActionType.STOPSTART);
            canPark.setValue(zone.isAllowBayParking());

            hasCharge.setValue(!TextUtils.isEmpty(zone.getDiscountCode()));
            // ParkBee stop/start sessions do not need a start time
            needsTime.setValue(!parkBee.getValue() && (stoppable.getValue() || buyable.getValue()));

            hasAuditLink.setValue(!TextUtils.isEmpty(extendAuditLink.getValue()));

            // An existing start time is kept, so a start chosen by the user or a favourite
            // survives a zone reload.
            if (needsTime.getValue() && this.startTime.getValue() == null) {
                // set start time now
                this.startTime.setValue(System.currentTimeMillis());
                markFavouriteModified();
            }

            // Zone notes come first and operator notes after a space; the result is trimmed and
            // HTML-encoded. Example: no zone notes and operator notes "Pay at kiosk" give " Pay at
            // kiosk", stored as "Pay at kiosk". If both are missing or blank, zoneDescription
            // keeps its previous value.
            StringBuilder description = new StringBuilder();

            if (zone.getZoneInfoNotes() != null)
                description.append(zone.getZoneInfoNotes());

            if (zone.getOperatorInfoNotes() != null)
                description.append(" ").append(zone.getOperatorInfoNotes());

            if (!TextUtils.isEmpty(description.toString().trim())) {
                zoneDescription.setValue(TextUtils.htmlEncode(description.toString().trim()));
            }

            this.zone.setValue(response.getZone());
        } else if (response.getErrors() != null && response.getErrors().size() > 0) {
            // Only the first error's message is published; a failure with no errors publishes
            // null.
            errorMessage.setValue(((ErrorDetail) response.getErrors().get(0)).getErrorMessage());
        } else {
            errorMessage.setValue(null);
        }
    }

    public Integer getPermitId() {
        return permitId.getValue();
    }

    public Integer getPermitTypeId() {
        return permitTypeId.getValue();
    }

    /**
     * Clears purchasing before publishing the error, so the busy state is over by the time
     * observers see it.
     */
    public void onPurchaseError(Throwable e) {
        purchasing.setValue(false);
        purchaseError.setValue(e);
    }

    /**
     * Returns the holder that onLocationResponse fills with the response's preferred text.
     */
    public MutableLiveData<String> getMessage() {
        return infoMessage;
    }

    /**
     * The 3-D Secure response is null when the validation did not require 3-D Secure, so observers
     * of durationResult must allow null; the price check result is always published after it.
     */
    public void onPurchaseResult(PriceCheckAndThreeDs priceCheckAndThreeDs) {
        purchasing.setValue(false);

        if (durationResult != null) {
            durationResult.setValue(priceCheckAndThreeDs.getThreeDsResponse());
        }

        paymentResult.setValue(priceCheckAndThreeDs.getPostPriceCheckResponse());
    }

    public MutableLiveData<Throwable> getPurchaseError() {
        return purchaseError;
    }

    /**
     * Requests the tariffs for the current zone, vehicle, start time and permit. getZoneId must
     * already hold a value, because it is unboxed into a string here.
     */
    public void requestPrice(){
        if (purchaseSubscription != null)
            purchaseSubscription.unsubscribe();

        loadingOp.setValue(true);

        String timeString = null;

        // A missing or non-positive start time is sent as null rather than formatted.
        if (startTime.getValue() != null && startTime.getValue() > 0) {
            timeString = settings.getIsoFormatWithZone().format(startTime.getValue());
        }

        Vehicle selectedLocation = this.selectedLocation.getValue();

        // With no selected vehicle, the request carries an empty vehicle id instead of null.
        String vehicleId = "";

        if( selectedLocation != null )
            vehicleId = selectedLocation.getVehicleId();

        // Second run is sent as true or null, never false.
        Boolean secondRun = null;
        if (this.secondRun.getValue() != null && this.secondRun.getValue()){
            secondRun = true;
        }

        purchaseSubscription = new TariffsRequest( getApplication(), getZoneId().toString(), vehicleId, timeString, duration.getValue(), getPermitTypeId(), getPermitId(), secondRun ).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getSuccess()) {
                        // Clearing the selected duration forces a new choice from the fresh
                        // tariffs, and it runs before parkResult is published.
                        setSelectedDuration(null);
                        setParkResult(response);
                    } else if (response.getErrors() != null && response.getErrors().size() > 0) {
                        singleResult.setValue((ErrorDetail) response.getErrors().get(0));
                    } else {
                        singleResult.setValue(null);
                    }
                },
                        e -> checkError.setValue(e)
                );
    }

    public MutableLiveData<AdditionalRcResponse> getPaymentResult() {
        return paymentResult;
    }

    /**
     * Loads the vehicle list; a successful response goes through onLocationResponse and a thrown
     * error goes to fetchError.
     */
    public void loadParkingSites() {
        if (loadSubscription != null)
            loadSubscription.unsubscribe();

        loadSubscription = new ZonesTask(getApplication(), false).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLocationResponse, e -> fetchError.setValue(e));
    }

    public MutableLiveData<TariffPeriod> getSelectedDuration() {
        return selectedDuration;
    }

    /**
     * Loads the zone and, through handleParkingInfo, any permit, then hands the result to
     * onDetailsResponse on the main thread. Errors thrown anywhere in the chain are turned into a
     * message for errorMessage.
     */
    public void startPurchase() {
        Observable<ZoneResponse> pipeline = null;

        // A zone passed in the intent is wrapped in a successful response so it takes the same
        // path as a fetched one, and its id replaces the id from the intent for later requests.
        if (pendingZone != null) {
            ZoneResponse response = new ZoneResponse();
            response.setZone(pendingZone);
            response.setSuccess(true);

            zoneId.setValue(pendingZone.getZoneId());

            pipeline = Observable.just(response)
                    .flatMap(this::handleParkingInfo);

            // Clearing it makes any later call fetch the zone by id.
            pendingZone = null;
        } else {
            Integer zoneId = this.zoneId.getValue();

            pipeline = new ZoneByIdTask(getApplication(), zoneId).execute()
                    .flatMap(this::handleParkingInfo);
        }

        pipeline.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDetailsResponse, e -> errorMessage.setValue(UiUtils.extractApiErrorMessage(e)));
    }

    public MutableLiveData<Vehicle> getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * Builds and sends the booking request. It dereferences the selected vehicle and the loaded
     * zone, so both must be set first; useEndDate requires bookingInfo, and BUYTIME requires a
     * selected duration.
     */
    public void submitPayment() {
        if (paymentSubscription != null)
            paymentSubscription.unsubscribe();

        purchasing.setValue(true);

        BookingSummaryRequest request = new BookingSummaryRequest();
        request.setVehicleId(selectedLocation.getValue().getVehicleId());
        request.setZoneId(String.valueOf(zone.getValue().getZoneId()));

        request.setCountryCode("GB");
        request.setPermitId(getPermitId());
        String version = "7.37.2.0";
        request.setAppVersion(version);
        request.setPhoneOs(Build.VERSION.RELEASE);
        request.setPhoneMake(Build.MANUFACTURER);
        request.setPhoneModel(Build.MODEL);

        if (basket.getValue() != null) {
            request.setSmsSettings(basket.getValue());
        }
        // The duration holder's value is sent as the bay string only when positive: 5 gives "5",
        // while 0 or null sends no bay.
        if (duration.getValue() != null && duration.getValue() > 0) {
            request.setBay(String.valueOf(duration.getValue()));
        }

        Calendar start = Calendar.getInstance();

        Transaction transaction = bookingInfo.getValue();

        // With useEndDate, the booking's UTC start is reformatted into the zone-aware format and
        // timescale 4 is set. A start that fails to parse is left out, but timescale 4 is still
        // set.
        if (useEndDate.getValue() != null && useEndDate.getValue() && transaction.getUtcStart() != null) {
            try {
                Date d = dateFormat.parse(transaction.getUtcStart());
                request.setStartTime(timeFormat.format(d.getTime()));
            } catch (ParseException pe) {
                //ignore
            }
            request.setTimescale(4);
        } else {
            // A normal booking that needs a time sends the chosen start time, which must be
            // non-null here; an extension starts at the stored end date of the session being
            // extended and sends the audit link with it.
            if (extendAuditLink.getValue() == null && needsTime.getValue() != null && needsTime.getValue()) {
                start.setTimeInMillis(startTime.getValue());
                request.setStartTime(timeFormat.format(startTime.getValue()));

            } else if (extendAuditLink.getValue() != null && extendEndDate != null) {
                request.setStartTime(extendEndDate.getValue());
                request.setExtendAuditlink(extendAuditLink.getValue());

                Calendar endDate = Calendar.getInstance();

                try {

                    Date d = timeFormat.parse(extendEndDate.getValue());

                    if (d != null) {
                        endDate.setTime(d);

                        start.setTimeInMillis(endDate.getTimeInMillis());
                    }
                } catch (ParseException pe) {
                    // ignore
                }
            }

            // stoppable is false whenever an extend link is present, so this only applies to
            // normal bookings, and startTime must be set. Example: a start of 10:00 sent at 10:05
            // is before 10:03, so timescale 4 is set; a start of 10:02 sent at 10:03 is not before
            // 10:01 and leaves the timescale unset.
            if (stoppable.getValue() != null && stoppable.getValue()) {

                Date startParseTime = new Date(startTime.getValue());

                start.setTimeInMillis(startTime.getValue());

                // a start more than two minutes in the past is sent as a fixed time
                if (startParseTime.before(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2)))) {
                    request.setTimescale(4);
                }
            }
        }

        // End and length follow the same split as the start. With useEndDate, the booking's UTC
        // end is sent and timescale 4 is set; otherwise BUYTIME sends the selected tariff's
        // duration and unit, while STOPSTART sends zero minutes.
        if (useEndDate.getValue() != null && useEndDate.getValue() && transaction.getUtcEnd() != null) {

            try {
                Date d = dateFormat.parse(transaction.getUtcEnd());

                request.setEndTime(timeFormat.format(d.getTime()));
            } catch (ParseException pe) {
                //ignore
            }
            request.setTimescale(4);
        } else {
            if (purchaseMode.getValue() == ActionType.BUYTIME) {
                request.setDuration(selectedDuration.getValue().getDuration());
                request.setUnit(selectedDuration.getValue().getUnit());
            } else {
                request.setDuration(0);
                request.setUnit("Minute");
            }
        }

        // Only the product reference, provider, match reference, cost and retrospective flag of
        // the booking are copied into the third-party block.
        if (bookingInfo.getValue() != null) {
            Transaction tran = bookingInfo.getValue();

            Transaction threeDs = new Transaction();

            threeDs.setProdRef(tran.getProdRef());
            threeDs.setProvider(tran.getProvider());
            threeDs.setMatchRef(tran.getMatchRef());
            threeDs.setCost(tran.getCost());
            threeDs.setRetrospective(tran.isRetrospective());
            request.setThirdPartyIntegration(threeDs);
        }

        // The result selector of flatMap pairs the validation response with the 3-D Secure
        // response, which is null when no token was fetched. Both reach onPurchaseResult together
        // on the main thread, and any error from either call reaches onPurchaseError.
        paymentSubscription = new ValidateRequest(getApplication(), request).execute()
                .flatMap(new Func1<AdditionalRcResponse, Observable<GetThreeDsResponse>>() {
                    @Override
                    public Observable<GetThreeDsResponse> call(AdditionalRcResponse additionalRcResponse) {
                        // A token is fetched only for a successful validation whose session says
                        // 3-D Secure is required.
                        if (additionalRcResponse.getSuccess() && additionalRcResponse.getSession() != null
                                && additionalRcResponse.getSession().getThreeDSRequired()) {
                            // The operator and zone ids arrive as strings. A non-numeric id
                            // throws inside the Rx function and ends in onPurchaseError.
                            return new ThreeDsTokenTask(getApplication(),
                                    Integer.parseInt(additionalRcResponse.getSession().getOperatorId()),
                                    Integer.parseInt(additionalRcResponse.getSession().getZoneUniqueId())
                            ).execute();
                        } else {
                            // Emitting null instead of completing empty keeps the result selector
                            // running, so a payment without 3-D Secure still reaches
                            // onPurchaseResult.
                            return Observable.just(null);
                        }
                    }
                }, new Func2<AdditionalRcResponse, GetThreeDsResponse, PriceCheckAndThreeDs>() {
                    @Override
                    public PriceCheckAndThreeDs call(AdditionalRcResponse priceCheckResponse,
                                    GetThreeDsResponse threeDsResponse) {
                        return new PriceCheckAndThreeDs(priceCheckResponse, threeDsResponse);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPurchaseResult, this::onPurchaseError);
    }

    public MutableLiveData<Boolean> getSessionFlag() {
        return sessionActive;
    }

    /**
     * Changing the value marks a loaded favourite as modified.
     */
    public void setDuration(Integer duration) {
        this.duration.setValue(duration);

        markFavouriteModified();
    }

    @Override
    protected void onCleared() {
        if (loadSubscription != null)
            loadSubscription.unsubscribe();
        if (checkSubscription != null)
            checkSubscription.unsubscribe();
        if (purchaseSubscription != null)
            purchaseSubscription.unsubscribe();
        if (paymentSubscription != null)
            paymentSubscription.unsubscribe();
        super.onCleared();
    }
}
