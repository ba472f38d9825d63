package app.auth;

import android.os.ConditionVariable;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;
import uk.co.ellazo.zaltevel.rest.core.manager.Logging;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import java.util.concurrent.atomic.AtomicBoolean;

import api.model.response.TokenResponse;

import o.G;
import o.J;
import o.L;

import r.p.a.o_2;
import r.p.c.c;
import r.q.d;

/**
 * Refreshes the client-credentials token. The lock and flag are static, so all instances share one
 * refresh at a time.
 */
public class ClientTokenAuthenticator extends TokenAuthenticator {

    private final SessionManager tokenManager;
    private ZalteVelApi api;
    private boolean refreshSucceeded = false;
    /**
     * Starts open, so waiters pass straight through when no refresh is running.
     */
    private final static ConditionVariable refreshLock = new ConditionVariable(true);
    private final static AtomicBoolean refreshing = new AtomicBoolean(false);

    public ClientTokenAuthenticator(final SessionManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public G a(final L route, final J response) {
        final String calledUrl = response.v().j().toString();

        // Count this response and all earlier ones in the retry chain
        int retryCount = 1;
        J refO = response;
        while ((refO = refO.s()) != null) {
            retryCount++;
        }

        // Any earlier response means one refresh already failed. The first 401 counts 1 and
        // refreshes; the retried request's 401 counts 2 and gives up.
        final boolean giveUpRetrying = retryCount >= 2;

        if (giveUpRetrying) {
            Logging.log("ClientToken refresh failed 2 times, giving up");

            if (tokenManager != null)
                tokenManager.onClientTokenRefreshFailed();

            return null;
        }

        G request = null;
        if (api != null) {
            // Only one thread starts the token request. The others wait on refreshLock instead of
            // firing a second one.
            if (refreshing.compareAndSet(false, true)) {
                // Closed before the request starts, so threads that arrive now block until open().
                refreshLock.close();

                final c scheduler = c.a;
                final r.f<TokenResponse> credentials = o_2.a(
                        api.getCredentials(
                                EnvironmentLoader.getDefault().getEnvironment().getAuthUrl(),
                                EnvironmentLoader.getDefault().getEnvironment().getClientId(),
                                EnvironmentLoader.getDefault().getEnvironment().getClientSecret(),
                                "client_credentials")
                                .q(scheduler)
                                .x(scheduler),
                        2L);

                // Waits for the token request to finish before building the retried request
                d.a(credentials).c(tokenResponse -> {
                    tokenManager.saveClientToken(tokenResponse);
                    refreshSucceeded = true;
                }, e -> {
                    Logging.logError("ClientToken refresh failed", e);

                    refreshSucceeded = false;

                    if (tokenManager != null)
                        tokenManager.onClientTokenRefreshFailed();
                });

                // Without a new token the header is left as it was. The retry count then ends the
                // loop on the next failure.
                if (refreshSucceeded) {
                    G.a builder = new G.a(response.v());
                    builder.f("Authorization");
                    builder.a("Authorization", tokenManager.getClientAuthorization());
                    request = builder.b();
                } else {
                    request = new G.a(response.v()).b();
                }

                // Open before clearing the flag. Otherwise another thread could close the lock
                // first, and this open() would release its waiters mid-refresh.
                refreshLock.open();
                refreshing.set(false);
            } else {
                // Waits at most 3000 ms for the running refresh, then returns null. It uses
                // whatever token is stored, even if that refresh failed.
                if (refreshLock.block(3000)) {
                    G.a builder = new G.a(response.v());
                    builder.f("Authorization");
                    builder.a("Authorization", tokenManager.getClientAuthorization());
                    request = builder.b();
                }
            }
        }

        return request;
    }

    @Override
    public void setApi(final ZalteVelApi api) {
        this.api = api;
    }
}
