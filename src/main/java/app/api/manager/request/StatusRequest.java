package app.api.manager.request;

import android.content.Context;

import auth.token.AccessTokenSource;

import api.model.response.VerifyTokenResponse;
import app.account.request.ArchiveRequest;
import app.api.manager.ApiServiceBase;
import app.api.ParkingApi;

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
        // after AccessTokenSource emits one, once per token.
        return AccessTokenSource.getToken(context)
                .flatMap(token -> api.postArchiveVerifyToken(token, statusOptions));
    }

}
