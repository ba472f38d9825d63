package co.uk.zaltevel.android.testing;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.security.Security;

import stubs.keystore.InMemoryAndroidKeyStore;

/**
 * The device's Android Keystore, for the program and the tests: as the platform does in every app
 * process, the "AndroidKeyStore" provider is there when the app starts, with the ciphers for its
 * keys first in line (the stand-in stubs.keystore.InMemoryAndroidKeyStore, empty at each start as
 * on a new install). Set for all tests in robolectric.properties.
 */
@Implements(Application.class)
public class KeystoreOnDevice extends ShadowApplication {

    @Implementation
    protected void onCreate() {
        Security.removeProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStoreBCWorkaround");
        Security.insertProviderAt(new InMemoryAndroidKeyStore.Ciphers(), 1);
        Security.addProvider(new InMemoryAndroidKeyStore());
    }
}
