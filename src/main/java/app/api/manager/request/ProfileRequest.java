/*
 * Requests VersionedData from getEmissionsZones, which takes only the token; there is no request
 * body, so the constructor needs just a Context.
 */
package app.api.manager.request;

import android.content.Context;

import api.model.response.VersionedData;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class ProfileRequest extends ApiServiceBase<VersionedData> {

    public ProfileRequest(Context context) {
        // The API object reaches create only when getService first calls the provider.
        super(context);
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // Gets its token through PageLoader, then passes that string to getEmissionsZones.
        return new PageLoader(context).loadPage()
                .flatMap(api::getEmissionsZones);
    }

}
