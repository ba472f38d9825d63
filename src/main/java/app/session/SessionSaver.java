/*
 * Saves a token response into SessionManager after setting its hasAccessToken flag.
 * PasswordLoginRequest uses it as a doOnNext action, so saving runs for each emitted item.
 */
package app.session;

import android.content.Context;
import rx.functions.Action1;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import api.model.response.TokenResponse;

public final class SessionSaver implements Action1 {
    public final Context appContext;

    public SessionSaver(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public final void call(Object o) {
        TokenResponse tokenResponse = (TokenResponse) o;
        // True only for a non-null, non-empty token: null or "" gives false.
        tokenResponse.setHasAccessToken(tokenResponse.getAccessToken() != null && tokenResponse.getAccessToken().length() > 0);
        SessionManager.getInstance(appContext).saveToken(tokenResponse);
    }
}
