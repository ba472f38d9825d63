/*
 * Loads the user's favourites through a ManagerRequest, keeps them in a LiveData list and reports
 * failures as a message string. loadFavourites cancels any earlier request, runs the new one on
 * the io scheduler and hands the response to onFavouritesLoaded on the main thread; onCleared
 * cancels the last one. updateFavourite edits a loaded entry in place and publishes the list
 * again.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import java.util.ArrayList;

import app.account.model.ParkingSession;
import api.model.response.ErrorDetail;
import api.model.response.FavouritesResponse;
import app.api.ManagerRequest;
import co.uk.zaltevel.android.utils.UiUtils;

import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class FavouritesListViewModel extends AndroidViewModel {
    /**
     * Only the latest request is kept, so a new load or onCleared can cancel it.
     */
    private Subscription favouritesSubscription;
    private MutableLiveData<ArrayList<ParkingSession>> favourites;
    private MutableLiveData<String> zoneNameLiveData;

    public FavouritesListViewModel(final Application application) {
        super(application);
        this.favourites = new MutableLiveData<>();
        this.zoneNameLiveData = new MutableLiveData<>();
        // unused instance
        new MutableLiveData<>();
    }

    /**
     * Returns the message holder that onFavouritesLoaded and the load error handler write.
     */
    public MutableLiveData<String> getErrorField() {
        return this.zoneNameLiveData;
    }

    public MutableLiveData<ArrayList<ParkingSession>> getFavouritesField() {
        return this.favourites;
    }

    public void onFavouritesLoaded(final FavouritesResponse favouritesResponse) {
        if (favouritesResponse.getSuccess()) {
            final ArrayList<ParkingSession> favourites = favouritesResponse.getFavourites();
            this.favourites.setValue(favourites);
        }
        else if (favouritesResponse.getErrors() != null && favouritesResponse.getErrors().size() > 0) {
            this.zoneNameLiveData.setValue(((ErrorDetail) favouritesResponse.getErrors().get(0)).getErrorMessage());
        }
        else {
            this.zoneNameLiveData.setValue(null);
        }
    }

    public void loadFavourites() {
        if (this.favouritesSubscription != null) {
            this.favouritesSubscription.unsubscribe();
        }
        // Thrown errors skip onFavouritesLoaded and go straight to the message holder as the
        // extracted API message.
        this.favouritesSubscription = new ManagerRequest(SessionManager.getInstance(this.getApplication())).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFavouritesLoaded, e -> this.zoneNameLiveData.setValue(UiUtils.extractApiErrorMessage(e)));
    }

    @Override
    protected void onCleared() {
        if (this.favouritesSubscription != null) {
            this.favouritesSubscription.unsubscribe();
        }
        super.onCleared();
    }

    /**
     * favouriteId must not be null. The first favourite whose id, as a string, equals favouriteId is
     * updated in place. Returns false when nothing is loaded or nothing matches.
     */
    public boolean updateFavourite(final String favouriteId, final ParkingSession parkingSession) {
        final ArrayList<ParkingSession> list = this.favourites.getValue();
        ParkingSession match = null;
        if (list != null) {
            for (final ParkingSession candidate : list) {
                if (favouriteId.equals(String.valueOf(candidate.getId()))) {
                    match = candidate;
                    break;
                }
            }
        }
        if (match != null) {
            // Fields are copied onto the existing object, so anything holding that reference sees
            // the change; the id is replaced as well, so later lookups must use the new id.
            match.setNickname(parkingSession.getNickname());
            match.setId(parkingSession.getId());
            match.setUserId(parkingSession.getUserId());
            match.setVehicle(parkingSession.getVehicle());
            match.setDuration(parkingSession.getDuration());
            // Setting the same list again is what notifies observers, because changing an element
            // does not.
            this.favourites.setValue(list);
            return true;
        }
        return false;
    }
}
