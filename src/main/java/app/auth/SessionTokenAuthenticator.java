/*
 * Refreshes the user session when OkHttp reports a 401: it posts the stored refresh token through
 * the ParkingApi, saves the returned session token and replays the request with the new
 * Authorization header. A missing refresh token, a 401 from the refresh endpoint itself, or a
 * third 401 in one chain logs the user out and posts a bus event. One thread runs the blocking
 * refresh while others wait on a static ConditionVariable for up to three seconds.
 */
package app.auth;

import android.os.ConditionVariable;
import android.text.TextUtils;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;
import uk.co.ellazo.zaltevel.rest.core.manager.Logging;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException;

import java.util.concurrent.atomic.AtomicBoolean;

import app.events.EventBus;
import app.events.impl.DefaultBusEvent;
import api.model.response.TokenResponse;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

public class SessionTokenAuthenticator extends TokenAuthenticator {

    private final SessionManager tokenManager;
    private ParkingApi api;
    private boolean refreshSucceeded = false;
    private final static ConditionVariable refreshLock = new ConditionVariable(true);
    private final static AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Appended to the OAuth URL to recognise the refresh call's own 401, which would otherwise
     * start another refresh.
     */
    private static final String REFRESH_KEY = "auth/v1/refresh";

    public SessionTokenAuthenticator(final SessionManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    /**
     * The logout is skipped when there is no SessionManager, but the event is always posted.
     */
    private void forceLogout() {
        if (tokenManager != null)
            tokenManager.logout();

        EventBus.getInstance().post(new DefaultBusEvent());
    }

    @Override
    public Request authenticate(final Route route, final Response response) {
        final String calledUrl = response.request().url().toString();
        final String refreshToken = tokenManager.getRefreshToken();

        if (TextUtils.isEmpty(refreshToken)) {
            Logging.log("SessionToken cannot be refreshed: No refresh token");
            forceLogout();
            return null;
        }

        if (calledUrl.equalsIgnoreCase(EnvironmentLoader.getDefault().getEnvironment().getOAuthUrl() + REFRESH_KEY)) {
            Logging.log("SessionToken refresh returned 401");
            forceLogout();
            return null;
        }

        // Count this response and all earlier ones in the retry chain
        int retryCount = 1;
        Response prior = response;
        while ((prior = prior.priorResponse()) != null) {
            retryCount++;
        }

        // Example: the first 401 counts 1 and the replay's 401 counts 2, and both try a refresh. A
        // third 401 counts 3 and logs the user out.
        final boolean giveUpRetrying = retryCount >= 3;

        if (giveUpRetrying) {
            Logging.log("SessionToken refresh failed 3 times, gave up");
            forceLogout();
            return null;
        }

        Request request = null;
        if (api != null) {
            if (refreshing.compareAndSet(false, true)) {
                refreshLock.close();

                final Scheduler scheduler = Schedulers.immediate();
                // retry(3) allows up to four refresh requests before the error callback runs.
                final Observable<TokenResponse> credentials =
                        api.postRefreshCredentials(
                                EnvironmentLoader.getDefault().getEnvironment().getOAuthUrl(),
                                EnvironmentLoader.getDefault().getEnvironment().getClientId(),
                                EnvironmentLoader.getDefault().getEnvironment().getClientSecret(),
                                "refresh_token",
                                refreshToken)
                                .observeOn(scheduler)
                                .subscribeOn(scheduler)
                                .retry(3L);

                // Waits for the token request to finish before building the retried request
                credentials.toBlocking().subscribe(tokenResponse -> {
                    tokenManager.saveSessionToken(tokenResponse);
                    refreshSucceeded = true;
                }, e -> {
                    Logging.logError("SessionToken refresh failed", e);

                    refreshSucceeded = false;

                    if (e instanceof NetworkException) {
                        NetworkException networkException = ((NetworkException) e);

                        // A status from 400 to 406 on the refresh call logs the user out. Other
                        // errors, including ones that are not a NetworkException, keep the
                        // session, and the request is replayed unchanged.
                        if (networkException.getStatusCode() >= 400 && networkException.getStatusCode() <= 406) {
                            forceLogout();
                        }
                    }
                });

                if (refreshSucceeded) {
                    Request.Builder builder = response.request().newBuilder();
                    builder.removeHeader("Authorization");
                    builder.addHeader("Authorization", tokenManager.getSessionAuthorization());
                    request = builder.build();
                } else {
                    request = response.request().newBuilder().build();
                }

                // Opened before the flag is cleared, so a following refresh cannot have its closed
                // lock reopened by this one.
                refreshLock.open();
                refreshing.set(false);
            } else {
                // On timeout, request stays null and OkHttp returns the 401. Otherwise the replay
                // uses the stored session token, which is still the old one if the refresh failed.
                if (refreshLock.block(3000)) {
                    Request.Builder builder = response.request().newBuilder();
                    builder.removeHeader("Authorization");
                    builder.addHeader("Authorization", tokenManager.getSessionAuthorization());
                    request = builder.build();
                }
            }
        }

        return request;
    }

    @Override
    public void setApi(final ParkingApi api) {
        this.api = api;
    }
}
