/*
 * On any emitted value, starts the intent given at construction from the splash activity, then
 * finishes that activity so back navigation does not return to it.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.Intent;

import rx.functions.Action1;

public final class SplashNavigateAction implements Action1 {

	public final SplashScreenActivity activity;
	public final Intent               intent;

	@Override
	public final void call(Object o) {
		Activity activity = this.activity;
		Intent intent = this.intent;
		activity.startActivity(intent);
		activity.finish();
	}

	public SplashNavigateAction(SplashScreenActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

}
