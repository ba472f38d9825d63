/*
 * Only a KeyStore, an AES KeyGenerator and one AES/CBC/PKCS7Padding cipher are served, whereas the
 * device's provider also offers SecretKeyFactory (for reading a key's KeyInfo), key pair
 * generators and other AES modes and paddings.
 */
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Stand-in for the device's Android Keystore (the "AndroidKeyStore" JCA provider that the platform
 * installs in every app process): keys live in memory under their alias, generated from the
 * KeyGenParameterSpec the caller passes (AES, its key size or 128 bits, its purposes); like the
 * device's, a key never hands out its material (getEncoded() is null), and the ciphers that take it
 * ("AES/CBC/PKCS7Padding", chosen by the key at init) do the real work with the JDK's AES. A new
 * biometric enrolled on the device invalidates the keys that need the user and are invalidated by
 * enrolment (the spec's default), as the device's keystore does.
 * Installed, with its Ciphers, at each app start by co.uk.zaltevel.android.testing.KeystoreOnDevice.
 */
public final class InMemoryAndroidKeyStore extends Provider {

    private final Map<String, StoredKey> keys = new ConcurrentHashMap<>();

    public InMemoryAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "Android Keystore stand-in, keys in memory");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new AesKeyGenerator();
            }
        });
    }

    /**
     * The ciphers for this keystore's keys, as the device's "AndroidKeyStoreBCWorkaround" provider
     * offers them: first in line, so that Cipher.getInstance without a provider takes them for these
     * keys (and only for these).
     */
    public static final class Ciphers extends Provider {
        public Ciphers() {
            super("AndroidKeyStoreBCWorkaround", "1.0", "ciphers for the Android Keystore stand-in's keys");
            putService(new Service(this, "Cipher", "AES/CBC/PKCS7Padding", AesCbc.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                    return new AesCbc();
                }

                @Override
                public boolean supportsParameter(Object parameter) {
                    return parameter instanceof StoredKey;
                }
            });
        }
    }

    /** A new biometric was enrolled on the device. */
    public void biometricEnrolled() {
        for (StoredKey key : keys.values()) {
            // The device's keystore also permanently invalidates keys that need the user when the
            // secure lock screen is disabled, and nothing here does that.
            if (key.spec.isUserAuthenticationRequired() && key.spec.isInvalidatedByBiometricEnrollment()) {
                key.invalidated = true;
            }
        }
    }

    /** A key held by this keystore: its material stays inside, with the spec it was made from. */
    private static final class StoredKey implements SecretKey {
        final SecretKey material;
        final KeyGenParameterSpec spec;
        final Date created = new Date();
        volatile boolean invalidated;

        StoredKey(SecretKey material, KeyGenParameterSpec spec) {
            this.material = material;
            this.spec = spec;
        }

        @Override
        public String getAlgorithm() {
            return KeyProperties.KEY_ALGORITHM_AES;
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    public final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            StoredKey key = keys.get(alias);
            return key == null ? null : key.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // The device's keystore can import a secret key given with KeyProtection through
            // KeyStore.setEntry; here every key must come from AesKeyGenerator, and setEntry with
            // KeyProtection is refused as well.
            throw new KeyStoreException("keys are made here by KeyGenerator only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("keys are made here by KeyGenerator only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // The device's keystore can hold trusted certificate entries; here none can be stored.
            throw new KeyStoreException("no certificates here");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keystore is not written out");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("the keystore is not read in: load(null)");
            }
        }
    }

    public final class AesKeyGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("needs a KeyGenParameterSpec");
        }

        /** The new key replaces any earlier one under the spec's alias. */
        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator aes = KeyGenerator.getInstance("AES");
                aes.init(spec.getKeySize() == -1 ? 128 : spec.getKeySize());
                // Only the spec's key size, alias and purposes take effect: its block modes,
                // paddings, randomized-encryption rule and user-authentication validity are kept
                // but never enforced, unlike on the device.
                StoredKey key = new StoredKey(aes.generateKey(), spec);
                keys.put(spec.getKeystoreAlias(), key);
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** AES/CBC with PKCS#7 padding (PKCS#5's for 16-byte blocks) by the JDK, for this keystore's keys. */
    public static final class AesCbc extends CipherSpi {
        private final Cipher aes;

        public AesCbc() throws NoSuchAlgorithmException {
            try {
                aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (NoSuchPaddingException e) {
                throw new NoSuchAlgorithmException(e);
            }
        }

        /** The key's purposes, as its spec gave them, decide what it may do. */
        private static SecretKey material(int opmode, Key key) throws InvalidKeyException {
            if (!(key instanceof StoredKey)) {
                throw new InvalidKeyException("not a key of this keystore");
            }
            StoredKey stored = (StoredKey) key;
            // Only invalidation and purposes are checked: a key that requires user authentication
            // works here without it, and any block mode or padding goes through, whereas the
            // device's keystore refuses both.
            if (stored.invalidated) {
                throw new KeyPermanentlyInvalidatedException();
            }
            int purpose = opmode == Cipher.ENCRYPT_MODE ? KeyProperties.PURPOSE_ENCRYPT : KeyProperties.PURPOSE_DECRYPT;
            if ((stored.spec.getPurposes() & purpose) == 0) {
                throw new InvalidKeyException("the key's purposes don't allow this operation");
            }
            return stored.material;
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"CBC".equalsIgnoreCase(mode)) {
                throw new NoSuchAlgorithmException(mode);
            }
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"PKCS7Padding".equalsIgnoreCase(padding)) {
                throw new NoSuchPaddingException(padding);
            }
        }

        @Override
        protected int engineGetBlockSize() {
            return aes.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return aes.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return aes.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return aes.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            aes.init(opmode, material(opmode, key), random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            // A caller-supplied IV is accepted in encrypt mode; on the device, a key with
            // randomized encryption required (the spec's default) rejects it with
            // InvalidAlgorithmParameterException.
            aes.init(opmode, material(opmode, key), params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            aes.init(opmode, material(opmode, key), params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return aes.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return aes.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return aes.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return aes.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
