package app.session.provider;

import app.auth.ZalteVelApi;
import app.auth.api.ZalteVelApiFactory;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Same as RingoSecureProvider except the factory is given no authenticator.
 */
public class RingoProvider implements Supplier<ZalteVelApi> {

    private CachedValue<ZalteVelApi> provider;
    private static RingoProvider instance;

    public RingoProvider(SessionManager provider) {
        this.provider = new CachedValue<>(provider, new ZalteVelApiFactory("Ringo_V6"));
    }

    /**
     * Only the first call's SessionManager takes effect; later calls return the existing instance
     * unchanged.
     */
    public static RingoProvider getInstance(SessionManager provider) {
        if (instance == null) {
            instance = new RingoProvider(provider);
        }
        return instance;
    }

    @Override
    public ZalteVelApi getValue() {
        return provider.getValue();
    }
}
