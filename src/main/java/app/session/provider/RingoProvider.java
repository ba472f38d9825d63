/*
 * Supplies a ParkingApi that CachedValue builds once from a factory created with a fixed string
 * argument. getValue returns that same instance each time.
 */
package app.session.provider;

import app.parking.client.data.remote.api.ParkingApi;
import app.auth.api.ZalteVelApiFactory;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

public class RingoProvider implements Supplier<ParkingApi> {

    private CachedValue<ParkingApi> provider;
    private static RingoProvider instance;

    public RingoProvider(SessionManager sessionManager) {
        this.provider = new CachedValue<>(sessionManager, new ZalteVelApiFactory("Ringo_V6"));
    }

    /**
     * Only the first call creates the instance. Later calls return it and ignore their
     * sessionManager argument.
     */
    public static RingoProvider getInstance(SessionManager sessionManager) {
        if (instance == null) {
            instance = new RingoProvider(sessionManager);
        }
        return instance;
    }

    @Override
    public ParkingApi getValue() {
        return provider.getValue();
    }
}
