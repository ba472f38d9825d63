package co.uk.zaltevel.android.testing;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.security.Security;
import java.util.concurrent.Executor;

import stubs.keystore.InMemoryAndroidKeyStore;

/**
 * The platform's biometric prompt, answered as Robolectric's own ShadowBiometricPrompt lets a test
 * answer it (authenticateCurrentSessionSuccessfully, failCurrentSessionOnce,
 * authenticateCurrentSessionWithError, cancelCurrentSession); nothing answers by itself. Like the
 * platform's, a successful answer hands back the CryptoObject the prompt was shown with (the
 * Robolectric shadow gives none); a fingerprint enrolled anew reaches the Keystore
 * (stubs.keystore.InMemoryAndroidKeyStore). Set for all tests in robolectric.properties.
 */
@Implements(value = BiometricPrompt.class, minSdk = 28)
public class FingerprintSensor extends ShadowBiometricPrompt {

    /** The user enrols another fingerprint in the device's settings: the Keystore hears of it. */
    public static void enrolAnotherFingerprint() {
        ((InMemoryAndroidKeyStore) Security.getProvider("AndroidKeyStore")).biometricEnrolled();
    }

    @Implementation
    @Override
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                BiometricPrompt.AuthenticationCallback callback) {
        super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onAuthenticationSucceeded(
                        new BiometricPrompt.AuthenticationResult(crypto, result.getAuthenticationType()));
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        });
    }
}
