/*
 * Supplies the user id as an Observable. A value stored in AppPreferences under "UserId" is
 * emitted straight away. Otherwise GetVehiclesRequest runs on the io scheduler, is observed on the
 * main thread, and its response goes to handleUserResponse, which stores a successful id and emits
 * it, or emits an error. saveUserId writes the same key directly.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;

import api.model.response.UserDetails;

import app.api.GetVehiclesRequest;

import co.uk.zaltevel.android.managers.AppPreferences;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserIdRepository {
    private AppPreferences preferences;

    private final Context appContext;

    public UserIdRepository(Context context) {
        // The request is given the application context, which outlives any activity passed in.
        appContext = context.getApplicationContext();
        preferences = new AppPreferences(context);
    }

    public Observable<String> getUserId() {
        String userId = preferences.preferences.getString("UserId", null);
        if (userId != null) return Observable.just(userId);
        return new GetVehiclesRequest(appContext).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(this::handleUserResponse);
    }

    public Observable<String> handleUserResponse(UserDetails response) {
        Observable<String> out;
        if (response.isSuccess()) {
            // commit() writes synchronously, so the next getUserId call returns this id without a
            // request.
            preferences.editor.putString("UserId", response.getUserId());
            preferences.editor.commit();
            out = Observable.just(response.getUserId());
        } else {
            // Failure emits a plain Exception with no message.
            out = Observable.error(new Exception());

        }
        return out;
    }

    public void saveUserId(String userId) {
        preferences.editor.putString("UserId", userId);
        preferences.editor.commit();

    }
}
