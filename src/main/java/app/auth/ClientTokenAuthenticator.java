/*
 * Makes OkHttp replay a request that got a 401 after fetching a new client-credentials token
 * through the ParkingApi and setting it as the Authorization header. One thread at a time runs the
 * blocking token call. Other threads wait on a shared static ConditionVariable for up to three
 * seconds, then replay with whatever token the SessionManager holds at that point. Until setApi is
 * called, every 401 gets null.
 */
package app.auth;

import android.os.ConditionVariable;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;
import uk.co.ellazo.zaltevel.rest.core.manager.Logging;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import java.util.concurrent.atomic.AtomicBoolean;

import api.model.response.TokenResponse;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

public class ClientTokenAuthenticator extends TokenAuthenticator {

    private final SessionManager tokenManager;
    private ParkingApi api;
    private boolean refreshSucceeded = false;
    /**
     * Starts open; it is closed while a refresh runs so that other threads can wait for it.
     */
    private final static ConditionVariable refreshLock = new ConditionVariable(true);
    private final static AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Lets a nested authenticate call on the refreshing thread skip waiting on a lock that only
     * that thread can open.
     */
    private static volatile Thread refreshThread;

    public ClientTokenAuthenticator(final SessionManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public Request authenticate(final Route route, final Response response) {
        final String calledUrl = response.request().url().toString();

        // Count this response and all earlier ones in the retry chain
        int retryCount = 1;
        Response prior = response;
        while ((prior = prior.priorResponse()) != null) {
            retryCount++;
        }

        // Example: a first 401 has no prior response, so the count is 1 and a refresh runs. A 401
        // on the replay counts 2 and stops the chain, so each call gets one refresh.
        final boolean giveUpRetrying = retryCount >= 2;

        if (giveUpRetrying) {
            Logging.log("ClientToken refresh failed 2 times, giving up");

            if (tokenManager != null)
                tokenManager.onClientTokenRefreshFailed();

            // Null tells OkHttp not to retry and to return the 401 to the caller.
            return null;
        }

        Request request = null;
        if (api != null) {
            final boolean starter;
            synchronized (refreshLock) {
                // The flag, the lock and the thread are set under one monitor, so a thread that
                // loses the compareAndSet already sees refreshThread.
                starter = refreshing.compareAndSet(false, true);
                if (starter) {
                    refreshLock.close();
                    refreshThread = Thread.currentThread();
                }
            }
            if (starter) {

                final Scheduler scheduler = Schedulers.immediate();
                // retry(2) allows up to three token requests before the error callback runs.
                final Observable<TokenResponse> credentials =
                        api.getCredentials(
                                EnvironmentLoader.getDefault().getEnvironment().getOAuthUrl(),
                                EnvironmentLoader.getDefault().getEnvironment().getClientId(),
                                EnvironmentLoader.getDefault().getEnvironment().getClientSecret(),
                                "client_credentials")
                                .observeOn(scheduler)
                                .subscribeOn(scheduler)
                                .retry(2L);

                // Waits for the token request to finish before building the retried request
                credentials.toBlocking().subscribe(tokenResponse -> {
                    tokenManager.saveClientToken(tokenResponse);
                    refreshSucceeded = true;
                }, e -> {
                    Logging.logError("ClientToken refresh failed", e);

                    refreshSucceeded = false;

                    if (tokenManager != null)
                        tokenManager.onClientTokenRefreshFailed();
                });

                if (refreshSucceeded) {
                    Request.Builder builder = response.request().newBuilder();
                    builder.removeHeader("Authorization");
                    builder.addHeader("Authorization", tokenManager.getClientAuthorization());
                    request = builder.build();
                } else {
                    request = response.request().newBuilder().build();
                }

                // The lock is opened before the flag clears, so a new refresh cannot close it and
                // then have this one reopen it. Waiters are released even if the refresh failed.
                refreshThread = null;
                refreshLock.open();
                refreshing.set(false);
            } else if (Thread.currentThread() != refreshThread) {
                if (refreshLock.block(3000)) {
                    Request.Builder builder = response.request().newBuilder();
                    builder.removeHeader("Authorization");
                    builder.addHeader("Authorization", tokenManager.getClientAuthorization());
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
