package co.uk.zaltevel.android.utils;

import android.content.Context;

import api.model.response.UserDetails;

import app.api.GetVehiclesRequest;

import co.uk.zaltevel.android.managers.AppPreferences;

import r.f;
import r.p.e.h_2;

public class UserIdRepository {
    private AppPreferences preferences;

    private final Context appContext;

    public UserIdRepository(Context context) {
        // Holds the application context, so the request does not keep the caller's context alive.
        appContext = context.getApplicationContext();
        preferences = new AppPreferences(context);
    }

    public f<String> getUserId() {
        // A cached "UserId" returns without a network call. Otherwise it comes from
        // GetVehiclesRequest and is cached on success.
        String userId = preferences.sharedPreferences.getString("UserId", null);
        if (userId != null) return h_2.D(userId);
        return new GetVehiclesRequest(appContext).execute().x(r.t.a.c()).q(r.n.b.a.a()).l(this::handleUserResponse);
    }

    public f<String> handleUserResponse(UserDetails response) {
        f<String> out;
        // Only a successful response is stored. Any other response produces an error instead of a
        // value.
        if (response.isSuccess()) {
            preferences.editor.putString("UserId", response.getUserId());
            preferences.editor.commit();
            out = h_2.D(response.getUserId());
        } else {
            out = f.k(new Exception());

        }
        return out;
    }

    public void saveUserId(String userId) {
        preferences.editor.putString("UserId", userId);
        preferences.editor.commit();

    }
}
