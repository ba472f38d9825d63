/*
 * Logs in with a number and password, turns the token response into a PerformLoginReturn, and on
 * success records the number in app preferences. login() chains the request into onLoginResult,
 * which also works alone on a response obtained elsewhere.
 */
package co.uk.zaltevel.android.checkout;

import android.content.Context;

import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.pojos.PerformLoginReturn;

import api.model.response.ErrorDetail;
import api.model.response.TokenResponse;

import app.session.PasswordLoginRequest;

import rx.Observable;
import rx.functions.Func1;

public class LoginAction {

    private AppPreferences preferences;
    private Context context;
    private String password;
    private String username;


    public LoginAction(Context context, String number, String password) {
        this.context = context;
        this.username = number;
        this.password = password;
        preferences = new AppPreferences(context);
    }

    public Observable<PerformLoginReturn> login() {
        return new PasswordLoginRequest(this.context, this.username, this.password).execute().flatMap(new Func1<TokenResponse, Observable<? extends PerformLoginReturn>>() {
            @Override
            public Observable<? extends PerformLoginReturn> call(TokenResponse tokenResponse) {
                return onLoginResult(tokenResponse);
            }
        });
    }

    public Observable<PerformLoginReturn> onLoginResult(TokenResponse tokenResponse) {
        PerformLoginReturn plr = new PerformLoginReturn();
        if (tokenResponse.getSuccess()) {
            plr.setSuccess(true);
            // Stores the number under "Phone" and drops any saved "Password"; apply() updates the
            // in-memory values at once and writes to disk in the background.
            this.preferences.editor.putString("Phone", this.username);
            this.preferences.editor.remove("Password");
            this.preferences.editor.apply();
        } else {
            // Only the first error's message is used; with no errors the message stays null, and
            // success is false either way.
            if (tokenResponse.getErrors() != null && tokenResponse.getErrors().size() > 0) {
                plr.setSuccess(Boolean.valueOf(false));
                plr.setErrorMessage(((ErrorDetail) tokenResponse.getErrors().get(0)).getErrorMessage());
            } else {
                plr.setSuccess(Boolean.valueOf(false));
                plr.setErrorMessage(null);
            }
        }
        return Observable.just(plr);
    }
}
