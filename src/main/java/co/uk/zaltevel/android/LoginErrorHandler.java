package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.crashlytics.g_2;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException;

import r.o.b;

/**
 * A 401 clears the session, restarts login and finishes this screen. Any other error is only
 * passed to g_2.
 */
public final class LoginErrorHandler implements b {

	public final LoginActivity activity;

	@Override
	public final void call(Object o) {
		Activity activity = this.activity;
		Throwable error = (Throwable) o;
		if (error instanceof NetworkException && ((NetworkException) error).getStatusCode() == 401) {
			SessionManager.getInstance(activity).clearSession();
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.finish();
		} else {
			g_2.a().d(error);
		}
	}

	public LoginErrorHandler(LoginActivity activity) {
		this.activity = activity;
	}
}
