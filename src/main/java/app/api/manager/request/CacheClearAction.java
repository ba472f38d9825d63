/*
 * Rx action that stores a successful AuthenticatedUserResponse as the session user; a response
 * whose getSuccess is false leaves the session untouched.
 */
package app.api.manager.request;

import android.content.Context;

import api.model.response.AuthenticatedUserResponse;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import rx.functions.Action1;

/**
 * Saves the user response into the session when the request succeeded
 */
public final class CacheClearAction implements Action1 {

    public final Context context;

    public CacheClearAction(Context context) {
        this.context = context;
    }

    @Override
    public final void call(Object o) {
        // The cast is unchecked, so this action must only be attached to streams that emit
        // AuthenticatedUserResponse, as CheckoutRequest does.
        AuthenticatedUserResponse response = (AuthenticatedUserResponse) o;
        if (response.getSuccess()) {
            SessionManager.getInstance(context).saveUser(response);
        }
    }
}
