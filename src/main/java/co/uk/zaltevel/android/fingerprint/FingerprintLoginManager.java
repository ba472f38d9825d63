package co.uk.zaltevel.android.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.pojos.BiometricResults;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Manages fingerprint login: enrolling, decrypting and clearing stored credentials
 */
public class FingerprintLoginManager {
    private FingerprintStorageManager mStorageManager;
    private FingerprintCipherProvider mCipherProvider;
    private FingerprintEncoder mEncoder;

    public FingerprintLoginManager(FingerprintStorageManager manager,
                                   FingerprintCipherProvider cipherProvider,
                                   FingerprintEncoder encoder) {
        mStorageManager = manager;
        mCipherProvider = cipherProvider;
        mEncoder = encoder;
    }

    /**
     * authenticate and enrollCredentials both use this prompt, built from three string resources.
     */
    private BiometricPrompt.PromptInfo buildPromptInfo(final FragmentActivity activity) {

        final BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle(activity.getString(R.string.fingerprint_login_dialog_title));
        builder.setDescription(activity.getString(R.string.fingerprint_login_dialog_desc));
        builder.setNegativeButtonText(activity.getString(R.string.cancel));

        return builder.build();
    }

    /**
     * Clear any configured credentials
     */
    public void clearStoredCredentials() {
        // Stored values are cleared first, so they are dropped even when the keystore step below
        // fails.
        mStorageManager.clearStoredValues();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // This alias must match the one in FingerprintCipherProvider. With the entry gone, the
            // next cipher setup generates a new key.
            keyStore.deleteEntry("co.uk.zaltevel.android");
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            // Ignored
        }
    }

    /**
     * Returns whether the user has been asked to activate fingerprint login more than twice
     */
    public boolean isLockedOut() {
        // The counter grows on each enrollCredentials call, so counts 0 to 2 pass and the third
        // call locks out.
        return mStorageManager.getTimesAskedFingerprintActivation() > 2;
    }

    /**
     * Checks if biometric is available on this device by checking the API version, if biometric
     * is present and enrolled on this device and if the biometric permission is granted. Only when
     * these checks are passed will the user be allowed to use fingerprint authentication in the app
     * @param context
     * @return true if it's possible to activate biometric support
     */
    public boolean isBiometricAvailable(Context context) {
        // Android Marshmallow or greater
        boolean isAndroidMarshmallowOrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Is biometric present and enrolled
        boolean biometricEnrolled = isAndroidMarshmallowOrGreater && isBiometricEnrolled(context);

        // Requires Android API 28+ with the biometric permission granted
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC)
                        == PackageManager.PERMISSION_GRANTED;
        // The permission check needs API 28, so on older devices this is always false.
        return isAndroidMarshmallowOrGreater && biometricEnrolled && hasPermission;
    }

    /**
     * Check whether the device has a biometric enrolled that can authenticate
     * @param context
     * @return true if a biometric can be used for authentication
     */
    private boolean isBiometricEnrolled(Context context){
        boolean isEnrolled = false;
        // BIOMETRIC_STRONG is needed because the prompts use a CryptoObject. Any other result, such
        // as no hardware or none enrolled, counts as not enrolled.
        int canAuthenticateResult = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if(canAuthenticateResult == BiometricManager.BIOMETRIC_SUCCESS){
            isEnrolled = true;
        }

        return isEnrolled;
    }

    /**
     * Indicates if crdentials can be found for logging in
     * @return true if credentials can be found for login
     */
    public boolean hasStoredCredentials() {
        // Both are needed: CBC decryption uses the saved IV as well as the ciphertext.
        return !TextUtils.isEmpty(mStorageManager.getEncryptedRequest()) &&
                !TextUtils.isEmpty(mStorageManager.getCipherIv());
    }

    /**
     * Set up the biometric authentication dialog and return the result of authentication from this
     * to the caller via the input LiveData object
     * @param activity
     * @param resultLiveData
     * @param authSucceeded
     */
    public void authenticate(final FragmentActivity activity,
                                final MutableLiveData<BiometricResults> resultLiveData,
                                final MutableLiveData<Boolean> authSucceeded) {

        // Each call makes its own executor. The callbacks run on it, not the main thread, so
        // results go out through postValue.
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        final BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errMsg) {
                        executor.shutdown();

                        BiometricResults results = new BiometricResults();

                        // Pressing the cancel button is reported as USER_CANCEL. Every other error
                        // code maps to UNKOWN.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            results.setFailReason(BiometricResults.BIOMETRIC_FAIL_REASON.USER_CANCEL);
                        } else {
                            results.setFailReason(BiometricResults.BIOMETRIC_FAIL_REASON.UNKOWN);
                        }

                        results.setSuccess(false);
                        results.setErrorMessage(errMsg.toString());
                        resultLiveData.postValue(results);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        BiometricResults results = new BiometricResults(false,
                                BiometricResults.BIOMETRIC_FAIL_REASON.UNKOWN);
                        results.setErrorMessage(
                                activity.getString(R.string.fpl_dialog_touchsensor_msg_not_recognised));

                        resultLiveData.postValue(results);
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        executor.shutdown();
                        // This is posted before decryption, so it is true even when the
                        // credentials below fail to decrypt.
                        authSucceeded.postValue(true);

                        BiometricResults results = new BiometricResults();
                        String stored = mStorageManager.getEncryptedRequest();

                        // The results to be sent to LiveData
                        if (!TextUtils.isEmpty(stored) && result.getCryptoObject()!=null &&
                                result.getCryptoObject().getCipher()!=null) {
                            try {
                                // Decrypt the stored credentials, held as "username:password"
                                String encodedUser = new String(
                                        result.getCryptoObject().getCipher().doFinal(
                                                Base64.decode(stored, Base64.DEFAULT)));
                                // URLEncoder turns ':' into %3A at enrollment, so the first raw
                                // colon splits the two parts: user "a:b" with password "x" is
                                // stored as "a%3Ab:x". With no colon, indexOf gives -1 and
                                // substring throws.
                                String encUsername = encodedUser.substring(0, encodedUser.indexOf(":"));
                                String encPassword = encodedUser.substring(encodedUser.indexOf(":") + 1);

                                // Decode and set set the values on the results object
                                String username = URLDecoder.decode(encUsername, "UTF-8");
                                String password = URLDecoder.decode(encPassword, "UTF-8");

                                results.setUsername(username);
                                results.setPassword(password);
                                results.setSuccess(true);
                            } catch (Exception e) {
                                results.setFailReason( BiometricResults.BIOMETRIC_FAIL_REASON.ENCRYPTION_FAIL);
                                results.setSuccess(false);
                            }
                        } else {

                            // No stored ciphertext, or no cipher came back with the result.
                            results.setFailReason( BiometricResults.BIOMETRIC_FAIL_REASON.ENCRYPTION_FAIL);
                            results.setSuccess(false);
                        }

                        resultLiveData.postValue(results);
                    }
                });

        final BiometricPrompt.PromptInfo promptInfo = this.buildPromptInfo(activity);

        // Authenticate using the biometricPrompt and the decryption cipher
        try {
            // If the decrypt cipher cannot be set up, for example because an invalidated key was
            // deleted, no prompt is shown and UNKOWN is posted.
            biometricPrompt.authenticate(
                    promptInfo,
                    new BiometricPrompt.CryptoObject(
                            mCipherProvider.initDecryptCipher(
                                    this.mStorageManager.getCipherIv()
                            )));
        } catch (Exception e) {
            executor.shutdown();
            resultLiveData.postValue(new BiometricResults(false,
                    BiometricResults.BIOMETRIC_FAIL_REASON.UNKOWN));
        }
    }

    /**
     * Set up the biometric prompt to enroll new credentials
     * @param activity The activity with the prompt
     * @param username The username
     * @param password The password
     * @param resultLiveData LiveData object to submit resuts to
     */
    public void enrollCredentials(final FragmentActivity activity, final String username, final String password,
                                   final MutableLiveData<BiometricResults> resultLiveData) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        // Counted on every call, before the prompt and whatever its outcome. isLockedOut reads
        // this count.
        mStorageManager.incrementTimesAskedFingerprintActivation();

        final BiometricPrompt biometricPrompt = new BiometricPrompt(
                activity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errorMessage) {
                executor.shutdown();

                BiometricResults results = new BiometricResults();

                results.setSuccess(false);
                // Set true for a terminal error. A rejected attempt in onAuthenticationFailed sets
                // it false.
                results.setHasBiometricFailed(true);

                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    results.setFailReason(BiometricResults.BIOMETRIC_FAIL_REASON.USER_CANCEL);
                    resultLiveData.postValue(results);
                    return;

                } else {
                    results.setErrorMessage(
                            activity.getString(R.string.generic_sorry_error));
                    resultLiveData.postValue(results);
                }
            }

            @Override
            public void onAuthenticationFailed() {

                BiometricResults results = new BiometricResults(
                        false, BiometricResults.BIOMETRIC_FAIL_REASON.UNKOWN);
                results.setHasBiometricFailed(false);
                resultLiveData.postValue(results);

            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                executor.shutdown();
                String credentials;
                try {
                    // Encoding both parts keeps a ':' inside either value from breaking the split
                    // in authenticate.
                    String encodedUsername = URLEncoder.encode(username, "UTF-8");
                    String encodedPassword = URLEncoder.encode(password, "UTF-8");

                    credentials = encodedUsername + ":" + encodedPassword;
                } catch (UnsupportedEncodingException e) {
                    // The platform always supports UTF-8. If this is reached anyway, no result is
                    // posted.
                    return;
                }

                try {
                    // The ciphertext is written before the IV. If encryption throws, neither value
                    // changes and a failure is posted.
                    mStorageManager.setEncryptedRequest(
                            Base64.encodeToString(
                                    result.getCryptoObject().getCipher().doFinal(credentials.getBytes()), 0));
                } catch (Exception ec) {
                    ec.printStackTrace();

                    BiometricResults results = new BiometricResults();
                    results.setSuccess(false);
                    resultLiveData.postValue(results);
                    return;
                }

                // The IV comes from the cipher that just encrypted, and initDecryptCipher needs it
                // later to decrypt.
                mStorageManager.setCipherIv(
                        Base64.encodeToString(
                                result.getCryptoObject().getCipher().getIV(), 0));

                BiometricResults results = new BiometricResults();
                results.setSuccess(true);

                resultLiveData.postValue(results);
            }
        });

        Cipher cipher = null;
        try {
            // If key or cipher setup fails, UNKOWN is posted and no prompt appears. The counter
            // has already been incremented.
            cipher = mCipherProvider.initEncryptCipher();
        } catch (Exception ex) {
            executor.shutdown();

            resultLiveData.postValue(new BiometricResults(false,
                    BiometricResults.BIOMETRIC_FAIL_REASON.UNKOWN));
            return;
        }

        // The key needs user authentication, so the cipher can only be used after this prompt
        // succeeds.
        biometricPrompt.authenticate(buildPromptInfo(activity),
                new BiometricPrompt.CryptoObject(cipher));
    }
}
