/*
 * Turns a place-suggestions response into a stream of search objects, or into an error stream when
 * the response reports failure. On success, each suggestion becomes one SearchObject built from
 * its name, location, optional pin and result type, and the whole list is emitted as a single
 * item. On failure, the message of the first reported error is used, or a generic localized
 * message when the response carries no error details.
 */
package co.uk.zaltevel.android.search;

import android.content.Context;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.pojos.SearchObject;

import com.google.android.gms.maps.model.LatLng;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.AddressField;

import java.util.ArrayList;
import java.util.List;

import app.account.model.ResultInfo;
import api.model.response.SuggestionsResponse;

import rx.Observable;
import rx.functions.Func1;

public final class SuggestionsResponseMapper implements Func1<SuggestionsResponse, Observable<List<SearchObject>>> {

    public final Context context;

    public SuggestionsResponseMapper(Context context) {
        this.context = context;
    }

    @Override
    public final Observable<List<SearchObject>> call(SuggestionsResponse suggestionsResponse) {

        if (suggestionsResponse.isSuccess()) {
            final List<SearchObject> searchObjects = new ArrayList<>();
            for (ResultInfo suggestion : suggestionsResponse.getSuggestions()) {
                // A missing pin gives a null LatLng instead of failing. The pin's lat and lng are
                // converted from their numeric wrappers to doubles.
                LatLng mPin = (suggestion.getPin() != null) ? new LatLng(suggestion.getPin().getLat().doubleValue(),
                        suggestion.getPin().getLng().doubleValue()) : null;
                AddressField geoLocationType = (suggestion.getResultType() != null) ? suggestion.getResultType()
                        : null;
                searchObjects.add(new SearchObject(suggestion.getName(), suggestion.getLocation(), mPin,
                        geoLocationType));
            }
            // The list is emitted once as a whole, so an empty suggestions list still succeeds,
            // with an empty list.
            return Observable.just(searchObjects);
        } else {
            // Only the first error is reported. Its message is passed on as it is, even when null
            // or empty.
            if (suggestionsResponse.getErrors() != null && suggestionsResponse.getErrors().size() > 0) {
                return Observable.error(new Exception(suggestionsResponse.getErrors().get(0).getErrorMessage()));

            } else {
                // Used when the failure comes with a null or empty error list.
                return Observable.error(new Exception(context.getString(R.string.generic_sorry_error)));

            }
        }
    }
}
