package app.api.manager.request;

import android.content.Context;


import api.model.response.VerifyTokenResponse;
import app.account.request.ArchiveRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class StatusRequest extends ApiServiceBase<VerifyTokenResponse> {

    private ArchiveRequest statusOptions;

    public StatusRequest(Context context, ArchiveRequest statusOptions) {
        super(context);
        this.statusOptions = statusOptions;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // Order matters: postArchiveVerifyToken needs the token, so it runs inside flatMap only
        // after PageLoader emits one, once per token.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postArchiveVerifyToken(token, statusOptions));
    }

}
