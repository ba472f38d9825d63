/*
 * Turns a sessions response into a date-ordered list of parking sessions in items, plus a Result
 * in a status LiveData the caller owns. On failure only status changes, so items keeps its last
 * list.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.account.model.ParkingSession2;

import api.model.response.SessionsResponse;

import co.uk.zaltevel.android.comparators.ByDateAscending;
import co.uk.zaltevel.android.model.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortedListViewModel extends AndroidViewModel {
    private MutableLiveData<List<ParkingSession2>> items = new MutableLiveData<>();

    public SortedListViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<ParkingSession2>> getItems() {
        return items;
    }

    public void applyListResponse(MutableLiveData status, SessionsResponse sessionsResponse) {

        if (sessionsResponse.getSuccess()) {
            if (sessionsResponse.getSessions() != null && sessionsResponse.getSessions().size() > 0) {
                // Sorts the response's own list in place with ByDateAscending and publishes that
                // same list object, so the response and observers share it.
                Collections.sort(sessionsResponse.getSessions(), new ByDateAscending());
                items.setValue(sessionsResponse.getSessions());
            } else {
                // A null or empty session list publishes a new empty list rather than null, so
                // after any success observers get a non-null list.
                items.setValue(new ArrayList<ParkingSession2>());
            }

            status.setValue(Result.DEFAULT);
        } else {
            // Failure labels status with the first error's message; with no errors it gets a plain
            // Result.EMPTY.
            if (sessionsResponse.getErrors() != null && sessionsResponse.getErrors().size() > 0) {
                status.setValue(Result.EMPTY.withLabel(sessionsResponse.getErrors().get(0).getErrorMessage()));
            } else {
                status.setValue(Result.EMPTY);
            }
        }
    }
}
