package co.uk.zaltevel.android.managers;

import android.content.Context;

import co.uk.zaltevel.android.remoteConfig.RemoteConfig;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.a;
import com.google.android.gms.auth.api.credentials.b;
import com.google.android.gms.auth.api.credentials.d;
import com.google.android.gms.auth.api.credentials.e;
import com.google.android.gms.auth.api.credentials.f;
import com.google.android.gms.auth.api.credentials.g_2;
import com.google.android.gms.tasks.c;

/**
 * Keeps one shared instance with the credentials client and request options built once in the
 * constructor.
 */
public class SmartLockManager {

    private static SmartLockManager instance;

    private f credentialsClient;
    private a requestOptions;
    private Credential savedCredential;

    private SmartLockManager(Context context) {
        g_2.a optionsBuilder = new g_2.a();
        optionsBuilder.c();
        credentialsClient = d.a(context, optionsBuilder.b());
        a.a_2 requestBuilder = new a.a_2();
        requestBuilder.b(true);
        requestOptions = requestBuilder.a();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static SmartLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmartLockManager(context);
        }

        return instance;
    }

    /**
     * Reads the "use_smart_lock" flag from remote config on every call, so the result can change
     * while the app runs.
     */
    public boolean isSmartLockEnabled() {
        return RemoteConfig.getInstance().getBoolean("use_smart_lock");
    }

    /**
     * Saves the given credential to Smart Lock.
     *
     * @param onCompleteListener pass callback to receive success/error state of request
     */
    public void saveCredential(c<Void> onCompleteListener, String emailAddress, String password) {
        Credential.a credentialBuilder = new Credential.a(emailAddress);
        credentialBuilder.b(password);
        Credential credential = credentialBuilder.a();
        // Recorded before the save request completes, so deleteSavedCredential can target it even
        // if the save fails.
        savedCredential = credential;
        e credentialsApi = com.google.android.gms.auth.a.a.c;
        com.google.android.gms.common.api.c apiClient = credentialsClient.a();
        com.google.android.gms.common.internal.o_2.b(((j.d.a.d.d.c.m_2) credentialsApi).d(apiClient, credential))
                .b(onCompleteListener);
    }

    /**
     * Requests the saved credential from Smart Lock.
     *
     * @param onCompleteListener pass callback to receive the result, encapsulated in {@link b}
     */
    public void requestCredential(c<b> onCompleteListener) {
        e credentialsApi = com.google.android.gms.auth.a.a.c;
        com.google.android.gms.common.api.c apiClient = credentialsClient.a();
        com.google.android.gms.common.internal.o_2.a(((j.d.a.d.d.c.m_2) credentialsApi).c(apiClient, requestOptions), new b())
                .b(onCompleteListener);
    }

    /**
     * Deletes the saved credential from Smart Lock.
     */
    public void deleteSavedCredential() {
        // Deletes only a credential saved or set through this instance. With none recorded,
        // nothing is sent.
        if (savedCredential != null) {
            e credentialsApi = com.google.android.gms.auth.a.a.c;
            com.google.android.gms.common.api.c apiClient = credentialsClient.a();
            com.google.android.gms.common.internal.o_2.b(((j.d.a.d.d.c.m_2) credentialsApi).a(apiClient, savedCredential));

            // Cleared straight after the delete is issued, without waiting for its result.
            if (savedCredential != null) savedCredential = null;
        }
    }

    /**
     * Turns off auto sign-in.
     */
    public void disableAutoSignIn() {
        e credentialsApi = com.google.android.gms.auth.a.a.c;
        com.google.android.gms.common.api.c apiClient = credentialsClient.a();
        com.google.android.gms.common.internal.o_2.b(((j.d.a.d.d.c.m_2) credentialsApi).b(apiClient));
    }

    /**
     * Lets a credential obtained elsewhere, such as from requestCredential, become the target of
     * deleteSavedCredential.
     */
    public void setSavedCredential(Credential savedCredential) {
        this.savedCredential = savedCredential;
    }

    public void clearSavedCredential() {
        if (savedCredential != null) savedCredential = null;
    }

}
