package co.uk.zaltevel.android;

import api.client.parking.rest.android.core.model.entity.UserProperties;
import api.client.parking.rest.android.core.model.response.LoginResponse;
import app.api.GetParkingSessionRequest;

import r.o.f;

/**
 * Turns the optional UserProperties into the login observable. Known properties become an
 * immediate success response, and null triggers a GetParkingSessionRequest for the default
 * location.
 */
public final class LoginResultMapper implements f {

	public final LoginActivity activity;

	@Override
	public final Object call(Object o) {
		LoginActivity activity = this.activity;
		UserProperties userProperties = (UserProperties) o;
		r.f observable;
		if (userProperties != null) {
			LoginResponse resp = new LoginResponse();
			resp.setSuccess(true);
			resp.setUserProperties(userProperties);
			observable = r.p.e.h_2.D(resp);
		} else {
			observable = new GetParkingSessionRequest(activity, String.valueOf(PaymentDefaults.DefaultLocation.get())).execute();
		}
		return observable;
	}

	public LoginResultMapper(LoginActivity activity) {
		this.activity = activity;
	}
}
