/*
 * Turns a parking-zones response into a stream that emits the zone list once on success or signals
 * an error on failure. The error text is the first error's message when that message is non-null
 * and non-empty, and the generic localized message otherwise.
 */
package co.uk.zaltevel.android.search;

import android.content.Context;

import co.uk.zaltevel.android.R;

import java.util.List;

import app.account.model.ParkingZone;
import api.model.response.ErrorDetail;
import api.model.response.ZonesResponse;

import rx.Observable;
import rx.functions.Func1;

public final class ZoneResponseMapper implements Func1<ZonesResponse, Observable<List<ParkingZone>>> {

    public final Context context;

    public ZoneResponseMapper(Context context) {
        this.context = context;
    }

    @Override
    public final Observable<List<ParkingZone>> call(ZonesResponse zonesResponse) {
        List<ErrorDetail> errors = zonesResponse.getErrors();

        if (zonesResponse.isSuccess()) {
            return Observable.just(zonesResponse.getZones());
        } else {
            // Only the first error counts. An empty or null message on it falls through to the
            // generic text below instead of giving a blank error.
            if (errors != null && errors.size() > 0) {
                String errorMessage = errors.get(0).getErrorMessage();
                if (errorMessage != null && errorMessage.length() != 0) {
                    return Observable.error(new Exception(errors.get(0).getErrorMessage()));
                }
            }

            return Observable.error(new Exception(context.getString(R.string.generic_sorry_error)));

        }

    }
}
