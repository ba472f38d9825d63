/*
 * Keeps one Smart Lock credentials client for the app to save, fetch and delete email-and-password
 * credentials. The constructor builds the client with the save dialog forced on and a request
 * limited to password logins. The savedCredential field remembers the last credential saved or
 * set, and deleteSavedCredential later uses it as its target. Results of save and request reach
 * the caller only through the completion listeners passed in.
 */
package co.uk.zaltevel.android.managers;

import android.content.Context;

import co.uk.zaltevel.android.remoteConfig.RemoteConfig;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.tasks.OnCompleteListener;

public class SmartLockManager {

    private static SmartLockManager instance;

    private CredentialsClient credentialsClient;
    private CredentialRequest requestOptions;
    /**
     * Holds the credential that deleteSavedCredential will remove. It is set by saveCredential or
     * setSavedCredential, and cleared by a delete or clearSavedCredential.
     */
    private Credential savedCredential;

    private SmartLockManager(Context context) {
        CredentialsOptions.Builder optionsBuilder = new CredentialsOptions.Builder();
        // Forces the save prompt to appear when credentials are saved.
        optionsBuilder.forceEnableSaveDialog();
        credentialsClient = Credentials.getClient(context, optionsBuilder.build());
        CredentialRequest.Builder requestBuilder = new CredentialRequest.Builder();
        // The stored request asks only for password credentials, and requestCredential reuses it
        // for every call.
        requestBuilder.setPasswordLoginSupported(true);
        requestOptions = requestBuilder.build();
    }

    /**
     * The context is used only when the first instance is built. Later calls return that same
     * client.
     */
    public static SmartLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmartLockManager(context);
        }

        return instance;
    }

    public boolean isSmartLockEnabled() {
        // The Smart Lock feature is switched on or off by the remote config flag "use_smart_lock".
        // The manager itself does not check this flag before its calls.
        return RemoteConfig.getInstance().getBoolean("use_smart_lock");
    }

    /**
     * Saves the given credential to Smart Lock.
     *
     * @param onCompleteListener pass callback to receive success/error state of request
     */
    public void saveCredential(OnCompleteListener<Void> onCompleteListener, String emailAddress, String password) {
        Credential.Builder credentialBuilder = new Credential.Builder(emailAddress);
        credentialBuilder.setPassword(password);
        Credential credential = credentialBuilder.build();
        // The credential is remembered before the save result is known, so a failed save still
        // leaves it as the target for a later delete.
        savedCredential = credential;
        credentialsClient.save(credential)
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Requests the saved credential from Smart Lock.
     *
     * @param onCompleteListener pass callback to receive the result, encapsulated in {@link CredentialRequestResponse}
     */
    public void requestCredential(OnCompleteListener<CredentialRequestResponse> onCompleteListener) {
        credentialsClient.request(requestOptions)
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Deletes the saved credential from Smart Lock.
     */
    public void deleteSavedCredential() {
        if (savedCredential != null) {
            // The delete runs asynchronously and its result is not observed. The local reference
            // is dropped right away, whatever the outcome.
            credentialsClient.delete(savedCredential);

            if (savedCredential != null) savedCredential = null;
        }
    }

    /**
     * Turns off auto sign-in.
     */
    public void disableAutoSignIn() {
        credentialsClient.disableAutoSignIn();
    }

    public void setSavedCredential(Credential savedCredential) {
        this.savedCredential = savedCredential;
    }

    public void clearSavedCredential() {
        if (savedCredential != null) savedCredential = null;
    }

}
