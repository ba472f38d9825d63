package co.uk.zaltevel.android.fingerprint;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * All ciphers use one AES/CBC/PKCS7 key, kept under a single AndroidKeyStore alias.
 */
public class FingerprintCipherProvider {

    /**
     * Create a new AES key in the android keystore provider that requires user authentication
     * @return the generated key
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    private Key createKey() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException {
        Key key = null;
        String keyAlias = "co.uk.zaltevel.android";

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Requiring user authentication, with no validity window, ties every use of the key to a
        // biometric prompt holding this cipher.
        keyGenerator.init( new KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT).setBlockModes(
                        KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());

        // The new key is stored under the alias and replaces any earlier entry.
        key = keyGenerator.generateKey();

        return key;
    }

    /**
     * Create a new cipher for decrypting data encrypted with the fingerprint key, given an
     * initialization vector
     * @param iv An encoded initialization vector that was saved on enrollment (required to decrypt)
     * @return Cipher
     *
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws UnrecoverableKeyException
     * @throws CertificateException
     * @throws NoSuchPaddingException
     */
    public Cipher initDecryptCipher(String iv) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, NoSuchPaddingException {

        String keyAlias = "co.uk.zaltevel.android";
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        Cipher cipher =
                Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + '/' + KeyProperties.BLOCK_MODE_CBC
                        + '/' + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        try {
            Key key = keyStore.getKey(keyAlias, null);

            // A freshly created key cannot decrypt data encrypted with a previous key.
            // Initialisation still succeeds, and the failure surfaces at doFinal.
            if (key == null) {
                key = this.createKey();
            }

            // Mode 2 is Cipher.DECRYPT_MODE. The IV must be the Base64 value saved at enrollment.
            cipher.init(2, key, new IvParameterSpec(Base64.decode(iv, 0)));
        } catch (Exception e) {
            // An invalidated key is deleted so the next encrypt setup creates a fresh one. The
            // exception is still rethrown to the caller.
            if (e instanceof KeyPermanentlyInvalidatedException) {
                try {
                    keyStore.deleteEntry(keyAlias);
                } catch (KeyStoreException deleteException) {
                    FirebaseCrashlytics.getInstance().recordException(deleteException);
                }
            }

            throw e;
        }

        return cipher;
    }

    /**
     * Create a new cipher for encrypting data with the fingerprint key
     * @return Cipher
     *
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws CertificateException
     * @throws NoSuchPaddingException
     */
    public Cipher initEncryptCipher() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, NoSuchPaddingException {
        Key key = null;
        String keyAlias = "co.uk.zaltevel.android";
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + '/' + KeyProperties.BLOCK_MODE_CBC + '/' + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        try {
            key = keyStore.getKey(keyAlias, null);
            if (key == null) {
                key = this.createKey();
            }
        } catch (Exception e) {
            // Any keystore read failure falls back to a new key under the same alias, which
            // replaces the old one.
            key = this.createKey();
        }

        try {
            // Mode 1 is Cipher.ENCRYPT_MODE. No IV is given, so the provider generates one, and
            // the caller reads it back with getIV.
            cipher.init(1, key);
        } catch (Exception e) {
            if (e instanceof KeyPermanentlyInvalidatedException) {
                try {
                    keyStore.deleteEntry(keyAlias);
                } catch (KeyStoreException ec) {
                    FirebaseCrashlytics.getInstance().recordException(ec);
                }
            }

            // Rethrown after the delete, so the caller reports the failure and a later attempt
            // starts with a new key.
            throw e;
        }

        return cipher;
    }
}
