/*
 * Acts as the error callback of the login subscription in LoginActivity and receives the throwable
 * on the main thread.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException;

import rx.functions.Action1;

/**
 * A 401 clears the session, restarts login and finishes this screen. Any other error is only
 * recorded by Crashlytics.
 */
public final class LoginErrorHandler implements Action1<Throwable> {

	public final LoginActivity activity;

	@Override
	public final void call(Throwable o) {
		Activity activity = this.activity;
		Throwable error = o;
		// Only a NetworkException with status 401 takes the reset path; other status codes and
		// every other throwable type go to Crashlytics.
		if (error instanceof NetworkException && ((NetworkException) error).getStatusCode() == 401) {
			SessionManager.getInstance(activity).clearSession();
			// A fresh LoginActivity is started before this one finishes, so the user lands on a
			// new login screen with the cleared session.
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.finish();
		} else {
			FirebaseCrashlytics.getInstance().recordException(error);
		}
	}

	public LoginErrorHandler(LoginActivity activity) {
		this.activity = activity;
	}
}
