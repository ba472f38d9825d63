package co.uk.zaltevel.android.passwordReset;

import api.model.response.ChallengeResponse;
import api.model.response.ResetTokenResponse;

/**
 * Maps a {@link ChallengeResponse} to a {@link ResetTokenResponse}.
 * @see PasswordResetMapper
 */
public final class PasswordResetAltMapper implements r.o.f {
    public static final PasswordResetAltMapper INSTANCE = new PasswordResetAltMapper();

    @Override
    public final Object call(Object o) {
        // Throws ClassCastException for any input that is not a ChallengeResponse.
        ChallengeResponse actualResponse = (ChallengeResponse) o;
        ResetTokenResponse response = new ResetTokenResponse();
        // Copies only token, email, phone and the shake fields; anything else on the new response
        // keeps its default.
        response.setApiToken(actualResponse.getApiToken());
        response.setEmail(actualResponse.getEmail());
        response.setPhone(actualResponse.getPhone());
        response.setShake(actualResponse.getShake());
        response.setShakeEnabled(actualResponse.getShakeEnabled());
        return r.p.e.h_2.D(response);
    }

    private PasswordResetAltMapper() {}
}
