package co.uk.zaltevel.android;

import app.account.model.UserAccount;
import api.model.response.UserPropertiesResponse;
import app.api.GetParkingSessionRequest;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns the optional user properties into the login observable. Known properties become an
 * immediate success response, and null triggers a GetParkingSessionRequest for the default
 * location.
 */
public final class LoginResultMapper implements Func1<UserAccount, Observable<UserPropertiesResponse>> {

	public final LoginActivity activity;

	@Override
	public final Observable<UserPropertiesResponse> call(UserAccount o) {
		LoginActivity activity = this.activity;
		UserAccount userProperties = o;
		Observable<UserPropertiesResponse> observable;
		if (userProperties != null) {
			UserPropertiesResponse resp = new UserPropertiesResponse();
			resp.setSuccess(true);
			resp.setUserProperties(userProperties);
			observable = Observable.just(resp);
		} else {
			observable = new GetParkingSessionRequest(activity, String.valueOf(PaymentDefaults.helper.getDefaultCount())).execute();
		}
		return observable;
	}

	public LoginResultMapper(LoginActivity activity) {
		this.activity = activity;
	}
}
