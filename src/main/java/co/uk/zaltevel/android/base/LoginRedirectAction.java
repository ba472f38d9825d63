/*
 * The default event bus handler that BaseActivity.onCreate sets. On a DefaultBusEvent it opens the
 * login screen and finishes the current activity, so going back does not return to it; other
 * events do nothing.
 */
package co.uk.zaltevel.android.base;

import android.content.Intent;

import app.events.BusEvent;
import app.events.impl.DefaultBusEvent;

import co.uk.zaltevel.android.LoginActivity;

import rx.functions.Action1;

public final class LoginRedirectAction implements Action1<BusEvent> {

    public final BaseActivity activity;


    public LoginRedirectAction(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(BusEvent event) {

        if(event instanceof DefaultBusEvent) {
            this.activity.startActivity(new Intent(activity, LoginActivity.class));
            this.activity.finish();
        }
    }
}
