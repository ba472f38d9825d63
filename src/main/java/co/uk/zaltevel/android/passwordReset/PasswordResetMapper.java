package co.uk.zaltevel.android.passwordReset;

import api.model.response.VerifyChallengeResponse;
import api.model.response.VerifyTokenResponse;

/**
 * Maps a {@link VerifyTokenResponse} to a {@link VerifyChallengeResponse}.
 * @see PasswordResetAltMapper
 */
public final class PasswordResetMapper implements r.o.f {
    /**
     * Shared instance; the mapper keeps no state, and the private constructor allows no other
     * instance.
     */
    public static final PasswordResetMapper INSTANCE = new PasswordResetMapper();

    @Override
    public final Object call(Object o) {
        // Throws ClassCastException for any input that is not a VerifyTokenResponse.
        VerifyTokenResponse actualResponse = (VerifyTokenResponse) o;
        VerifyChallengeResponse response = new VerifyChallengeResponse();
        // Copies only token, email, phone and the shake fields; anything else on the new response
        // keeps its default.
        response.setApiToken(actualResponse.getApiToken());
        response.setEmail(actualResponse.getEmail());
        response.setPhone(actualResponse.getPhone());
        response.setShake(actualResponse.getShake());
        response.setShakeEnabled(actualResponse.getShakeEnabled());
        return r.p.e.h_2.D(response);
    }

    private PasswordResetMapper() {}
}
