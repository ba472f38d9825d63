package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.model.Result;

import app.account.model.ParkingSession;

import api.model.response.FavouritesResponse;

public class FavouriteViewModel extends AndroidViewModel {
    private MutableLiveData<ParkingSession> selectedFavourite;

    public FavouriteViewModel(final Application application) {
        super(application);
        this.selectedFavourite = new MutableLiveData<ParkingSession>();
    }

    public MutableLiveData<ParkingSession> getFavouritesLiveData() {
        return this.selectedFavourite;
    }

    /**
     * zoneId must not be null. With several matching zones the last match wins, and with none the
     * favourite is null. postValue applies later while status is set at once, so observers of status
     * may run before the favourite arrives.
     */
    public void selectFavourite(final Integer zoneId, final MutableLiveData<Result> status, final FavouritesResponse favouritesResponse) {
        if (favouritesResponse.getSuccess()) {
            ParkingSession favourite = null;
            if (favouritesResponse.getFavourites() != null && favouritesResponse.getFavourites().size() > 0) {
                for (final ParkingSession next : favouritesResponse.getFavourites()) {
                    if (next != null && next.getZone() != null) {
                        if (!zoneId.equals(next.getZone().getZoneId())) {
                            continue;
                        }
                        favourite = next;
                    }
                }
            }
            this.selectedFavourite.postValue(favourite);
            status.setValue(Result.DEFAULT);
        }
        else {
            status.setValue(Result.EMPTY);
        }
    }
}
