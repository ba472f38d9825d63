package co.uk.zaltevel.android.passwordReset;

import api.model.response.VerifyChallengeResponse;
import api.model.response.VerifyTokenResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps a {@link VerifyTokenResponse} to a {@link VerifyChallengeResponse}.
 * @see PasswordResetAltMapper
 */
public final class PasswordResetMapper implements Func1<VerifyTokenResponse, Observable<VerifyChallengeResponse>> {
    /**
     * Shared instance; the mapper keeps no state, and the private constructor allows no other
     * instance.
     */
    public static final PasswordResetMapper INSTANCE = new PasswordResetMapper();

    @Override
    public final Observable<VerifyChallengeResponse> call(VerifyTokenResponse actualResponse) {
        VerifyChallengeResponse response = new VerifyChallengeResponse();
        // Copies the outcome, the token and the remaining attempts; anything else on the new
        // response keeps its default.
        response.setSuccess(actualResponse.getSuccess());
        response.setReturnCode(actualResponse.getReturnCode());
        response.setErrors(actualResponse.getErrors());
        response.setVerifyToken(actualResponse.getVerifyToken());
        response.setRemainingAttempts(actualResponse.getRemainingAttempts());
        return Observable.just(response);
    }

    private PasswordResetMapper() {}
}
