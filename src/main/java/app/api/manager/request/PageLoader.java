/*
 * Gives each request class the token string that it flatMaps its API call onto. The login state is
 * checked when loadPage is called, which happens inside create, so LazyService checks it only on
 * the first getService.
 */
package app.api.manager.request;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import api.model.response.TokenResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PageLoader {

    private Context context;

    public PageLoader(Context context) {
        this.context = context;
    }

    public Observable<String> loadPage() {
        // A logged-in user's stored access token is emitted straight away with no request;
        // otherwise a client token is fetched and saved first.
        if (SessionManager.getInstance(context).isLoggedIn()) {
            return Observable.just(
                    SessionManager.getInstance(context).getAccessToken());
        }
        // Only this branch gets the io and main-thread schedulers; SessionSaveAction's doOnNext
        // runs before this flatMap, so getAccessToken already returns the newly saved token.
        return new SessionLoginRequest(context).getService()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        TokenResponse r = (TokenResponse) o;
                        return Observable.just(
                                SessionManager.getInstance(context).getAccessToken());
                    }
                });
    }

}
