/*
 * Serves as a flatMap step that ignores its input and returns a new favourites ManagerRequest
 * observable, built from the view model's Application on every call.
 */
package co.uk.zaltevel.android.viewModels;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.ManagerRequest;
import api.model.response.FavouritesResponse;

import rx.Observable;
import rx.functions.Func1;

public final class ServiceFetchFunc implements Func1<Object, Observable<FavouritesResponse>> {
    public final ChooseLocationViewModel viewModel;

    public ServiceFetchFunc(final ChooseLocationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Observable<FavouritesResponse> call(final Object o) {
        return new ManagerRequest(SessionManager.getInstance(this.viewModel.getApplication())).toObservable();
    }
}
