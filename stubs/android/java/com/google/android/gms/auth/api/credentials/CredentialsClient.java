/*
 * Stand-in for the Smart Lock client of play-services-auth (the device's Google password store
 * behind it is Play services, which is not on this machine). It replaces the library's
 * CredentialsClient, keeping the constructor Credentials.getClient calls, and answers the calls
 * the app makes from a password store of its own in the app's preferences: a saved password
 * credential comes back on request while auto sign-in is on; with none, or after
 * disableAutoSignIn, a request answers SIGN_IN_REQUIRED, as Play services does.
 */
package com.google.android.gms.auth.api.credentials;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {

    private final SharedPreferences store;

    CredentialsClient(Context context, Auth.AuthCredentialsOptions options) {
        store = context.getApplicationContext().getSharedPreferences("smart_lock_credentials", Context.MODE_PRIVATE);
    }

    /** Saving a password credential also turns auto sign-in back on. */
    public Task<Void> save(Credential credential) {
        store.edit()
                .putString("id", credential.getId())
                .putString("password", credential.getPassword())
                .putString("name", credential.getName())
                .putBoolean("autoSignIn", true)
                .apply();
        return Tasks.forResult(null);
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        String id = store.getString("id", null);
        if (id == null || !store.getBoolean("autoSignIn", true) || !request.isPasswordLoginSupported()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        final Credential credential = new Credential.Builder(id)
                .setPassword(store.getString("password", null))
                .setName(store.getString("name", null))
                .build();
        CredentialRequestResponse response = new CredentialRequestResponse();
        response.setResult(new CredentialRequestResult() {
            @Override
            public Credential getCredential() {
                return credential;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
        return Tasks.forResult(response);
    }

    public Task<Void> delete(Credential credential) {
        if (credential.getId().equals(store.getString("id", null))) {
            store.edit().remove("id").remove("password").remove("name").apply();
        }
        return Tasks.forResult(null);
    }

    public Task<Void> disableAutoSignIn() {
        store.edit().putBoolean("autoSignIn", false).apply();
        return Tasks.forResult(null);
    }
}
