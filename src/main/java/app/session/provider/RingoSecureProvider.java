/*
 * Builds its ParkingApi once through CachedValue, so every getValue returns one instance. The
 * static accessor keeps a singleton separate from the one in RingoProvider.
 */
package app.session.provider;

import app.auth.ClientTokenAuthenticator;
import app.parking.client.data.remote.api.ParkingApi;
import app.auth.api.ZalteVelApiFactory;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Supplies a ParkingApi whose factory carries a ClientTokenAuthenticator built from the same
 * SessionManager.
 */
public class RingoSecureProvider implements Supplier<ParkingApi> {

    private CachedValue<ParkingApi> provider;
    private static RingoSecureProvider instance;

    public RingoSecureProvider(SessionManager sessionManager) {
        this.provider = new CachedValue<>(sessionManager, new ZalteVelApiFactory("Ringo_V6", new ClientTokenAuthenticator(sessionManager)));
    }

    /**
     * The first call fixes the sessionManager. Later calls return the existing instance and ignore
     * the argument they pass.
     */
    public static RingoSecureProvider getInstance(SessionManager sessionManager) {
        if (instance == null) {
            instance = new RingoSecureProvider(sessionManager);
        }
        return instance;
    }

    @Override
    public ParkingApi getValue() {
        return provider.getValue();
    }
}
