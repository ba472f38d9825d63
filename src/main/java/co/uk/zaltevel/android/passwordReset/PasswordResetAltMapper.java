package co.uk.zaltevel.android.passwordReset;

import api.model.response.ChallengeResponse;
import api.model.response.ResetTokenResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps a {@link ChallengeResponse} to a {@link ResetTokenResponse}.
 * @see PasswordResetMapper
 */
public final class PasswordResetAltMapper implements Func1<ChallengeResponse, Observable<ResetTokenResponse>> {
    public static final PasswordResetAltMapper INSTANCE = new PasswordResetAltMapper();

    @Override
    public final Observable<ResetTokenResponse> call(ChallengeResponse actualResponse) {
        ResetTokenResponse response = new ResetTokenResponse();
        // Copies the outcome, the token and the remaining attempts; anything else on the new
        // response keeps its default.
        response.setSuccess(actualResponse.getSuccess());
        response.setReturnCode(actualResponse.getReturnCode());
        response.setErrors(actualResponse.getErrors());
        response.setUserToken(actualResponse.getUserToken());
        response.setRemainingAttempts(actualResponse.getRemainingAttempts());
        return Observable.just(response);
    }

    private PasswordResetAltMapper() {}
}
