/*
 * Saves each emitted TokenResponse into SessionManager; attached with doOnNext, so the token is
 * stored before PageLoader's flatMap reads the access token back.
 */
package app.api.manager.request;

import android.content.Context;

import api.model.response.TokenResponse;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import rx.functions.Action1;

class SessionSaveAction implements Action1 {

    final Context context;

    SessionSaveAction(SessionLoginRequest sessionLoginRequest, Context context) {
        this.context = context;
    }

    @Override
    public void call(Object o) {
        TokenResponse response = (TokenResponse) o;
        SessionManager.getInstance(context).saveToken(response);
    }
}
