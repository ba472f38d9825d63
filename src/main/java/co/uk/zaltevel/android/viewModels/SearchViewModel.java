/*
 * Backs a search screen with three independent Rx requests. Each runs on the io scheduler,
 * delivers on the main thread, and is cancelled before it restarts and in onCleared. searchZones
 * reports a status request's outcome as a loading flag, loadFavourites fills the vehicle list that
 * findZoneById searches, and selectFavourite saves a favourite and publishes it once the server
 * accepts. All failures go to one shared message holder.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.VehicleFormatter;

import java.util.ArrayList;

import app.account.model.ParkingSession;
import app.account.model.Vehicle;
import app.account.request.VehicleUpdateRequest;
import api.model.response.ErrorDetail;
import api.model.response.VehiclesResponse;
import app.api.GetStatusRequest;
import app.api.UpdateFavouriteCall;
import app.api.ZonesTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchViewModel extends AndroidViewModel {
    private Subscription favouriteSubscription;
    private Subscription statusSubscription;
    private Subscription vehiclesSubscription;
    /**
     * All three requests write error text here, and it is set to null when a failed response
     * carries no errors.
     */
    private MutableLiveData<String> zoneNameLiveData;
    private MutableLiveData<ParkingSession> selectedZone;
    private MutableLiveData<Boolean> loading;
    /**
     * Holds the vehicles from loadFavourites, which findZoneById searches.
     */
    private MutableLiveData<ArrayList<Vehicle>> zones;
    private MutableLiveData<Vehicle> selectedOption;
    private VehicleFormatter vehicleFormatter;

    public SearchViewModel(final Application application) {
        super(application);
        this.zoneNameLiveData = new MutableLiveData<>();
        this.selectedZone = new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
        this.zones = new MutableLiveData<>();
        this.selectedOption = new MutableLiveData<>();
        this.vehicleFormatter = new VehicleFormatter();
    }

    public void searchZones(final String zone) {
        if (this.statusSubscription != null) {
            this.statusSubscription.unsubscribe();
        }
        // A thrown error only sets the message and leaves loading unchanged.
        this.statusSubscription = new GetStatusRequest(this.getApplication(), zone).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getSuccess()) {
                // Success sets loading to true and a failed response sets it to false, so the flag
                // reports the last response's outcome.
                this.loading.setValue(true);
            }
            else if (response.getErrors() != null && response.getErrors().size() > 0) {
                this.zoneNameLiveData.setValue(((ErrorDetail) response.getErrors().get(0)).getErrorMessage());
                this.loading.setValue(false);
            }
            else {
                this.zoneNameLiveData.setValue(null);
                this.loading.setValue(false);
            }
        }, e -> this.zoneNameLiveData.setValue(UiUtils.extractApiErrorMessage(e)));
    }

    public LiveData<Boolean> loadingState() {
        return this.loading;
    }

    public MutableLiveData<String> getZoneNameField() {
        return this.zoneNameLiveData;
    }

    public LiveData<ParkingSession> getSelectedZoneLiveData() {
        return this.selectedZone;
    }

    public MutableLiveData<ArrayList<Vehicle>> getZonesLiveData() {
        return this.zones;
    }

    public void onZonesLoaded(final VehiclesResponse vehiclesResponse) {
        if (vehiclesResponse.getSuccess()) {
            final ArrayList<Vehicle> vehicles = vehiclesResponse.getVehicles();
            this.zones.setValue(vehicles);
        }
        else if (vehiclesResponse.getErrors() != null && vehiclesResponse.getErrors().size() > 0) {
            this.zoneNameLiveData.setValue(((ErrorDetail) vehiclesResponse.getErrors().get(0)).getErrorMessage());
        }
        else {
            this.zoneNameLiveData.setValue(null);
        }
    }

    public void loadFavourites() {
        if (this.vehiclesSubscription != null) {
            this.vehiclesSubscription.unsubscribe();
        }
        // Runs a ZonesTask, and onZonesLoaded turns its VehiclesResponse into the vehicle list or
        // a message.
        this.vehiclesSubscription = new ZonesTask(this.getApplication(), false).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onZonesLoaded, e -> this.zoneNameLiveData.setValue(UiUtils.extractApiErrorMessage(e)));
    }

    public MutableLiveData<Vehicle> getSelectedOptionField() {
        return this.selectedOption;
    }

    public void findZoneById(final String registration) {
        final Vehicle byRegistration = this.vehicleFormatter.findByRegistration(this.zones.getValue(), registration);
        // Nothing is posted when no vehicle matches, so the previous selection stays.
        if (byRegistration != null) {
            // postValue delivers later on the main thread, unlike the setValue calls used
            // elsewhere in this class.
            this.selectedOption.postValue(byRegistration);
        }
    }

    public void selectFavourite(final ParkingSession parkingSession) {
        if (this.favouriteSubscription != null) {
            this.favouriteSubscription.unsubscribe();
        }
        final VehicleUpdateRequest vehicleUpdateRequest = new VehicleUpdateRequest();
        vehicleUpdateRequest.setDuration(parkingSession.getDuration());
        vehicleUpdateRequest.setNickname(parkingSession.getNickname());
        // The session must have a vehicle, or this throws before any request is made.
        vehicleUpdateRequest.setVehicleId(parkingSession.getVehicle().getVehicleId());
        this.favouriteSubscription = new UpdateFavouriteCall(this.getApplication(), parkingSession.getId(), vehicleUpdateRequest).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getSuccess()) {
                // The published value is the session passed in, not data taken from the response.
                this.selectedZone.setValue(parkingSession);
            }
            else if (response.getErrors() != null && response.getErrors().size() > 0) {
                this.zoneNameLiveData.setValue(((ErrorDetail) response.getErrors().get(0)).getErrorMessage());
                // Each failure sets the message and then clears the selection.
                this.selectedZone.setValue(null);
            }
            else {
                this.zoneNameLiveData.setValue(null);
                this.selectedZone.setValue(null);
            }
        }, e -> this.zoneNameLiveData.setValue(UiUtils.extractApiErrorMessage(e)));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (this.statusSubscription != null) {
            this.statusSubscription.unsubscribe();
        }
        if (this.favouriteSubscription != null) {
            this.favouriteSubscription.unsubscribe();
        }
        if (this.vehiclesSubscription != null) {
            this.vehiclesSubscription.unsubscribe();
        }
    }
}
