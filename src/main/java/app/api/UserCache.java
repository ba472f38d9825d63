package app.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.AskUserCheckResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class for the data rectification state, cached in memory for a day
public class UserCache extends ApiSessionServiceBase<AskUserCheckResponse> {
    /**
     * This is 86,400,000 ms. A response stored 23 hours ago is reused; one stored exactly 24 hours
     * ago is not.
     */
    private long cacheDuration = TimeUnit.DAYS.toMillis(1);

    // In-memory cache of the last stored response and the time it was stored
    static AskUserCheckResponse cachedUser;
    /**
     * These fields are static, so the cache is shared by every UserCache instance.
     */
    static long cachedAt;

    public UserCache(Context context) {
        super(context);
    }

    @Override
    protected Observable create(Context context, Object api) {
        ParkingApi parkingApi = (ParkingApi)api;
        Observable observable;
        // Fetch from cache if we aren't expired
        boolean useCache = cachedUser != null && cachedAt > System.currentTimeMillis() - cacheDuration;

        // The cached object itself is returned, not a fresh copy from the server.
        if (useCache) {
            // Return the cached response
            observable = Observable.just(cachedUser);
        }
        else {
            // Fetch from the server API
            observable = parkingApi.getDataRectification(SessionManager.getInstance(context).getAccessToken())
                    .doOnNext(new UserCacheCallback(this));
        }
        return observable;
    }

    /**
     * This clears the cache for every instance. A cachedAt of 0 is always older than a day, so the
     * next call fetches.
     */
    public void clearCache() {
        cachedUser = null;
        cachedAt = 0;
    }
}
