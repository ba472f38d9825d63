package app.api.manager.request;

import android.content.Context;


import api.model.response.GenericResponse;
import app.account.request.VerifyTokenRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class ListRequest extends ApiServiceBase<GenericResponse> {

    private VerifyTokenRequest listOptions;

    public ListRequest(Context context, VerifyTokenRequest listOptions) {
        super(context);
        this.listOptions = listOptions;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // The listOptions body is captured by the lambda and sent with whatever token
        // PageLoader emits; each token gives one post.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postArchive(token, listOptions));
    }

}
