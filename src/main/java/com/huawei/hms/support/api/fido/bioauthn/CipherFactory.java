/*
 * Produces AES/CBC ciphers backed by the Android keystore for biometric authentication, choosing
 * an implementation by platform level. getInstance lazily builds a single shared factory under a
 * class lock. On API 23 and above that factory is the nested subclass, which loads the keystore
 * and an AES key generator when constructed. Below that it is the base class, whose createCipher
 * only logs and returns null. Each createCipher call generates a fresh key under the given alias,
 * initialises an encrypting cipher with it and then removes that alias from the keystore; the
 * checked failures it catches are logged and turn into a null result.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class CipherFactory {
    public static final String TAG = "com.huawei.hms.support.api.fido.bioauthn.CipherFactory";

    public static CipherFactory instance;

    /**
     * The null check runs twice, once before and once inside the lock, so threads that race on the
     * first call still end up sharing one factory.
     */
    public static CipherFactory getInstance() {
        if (instance == null) {
            synchronized (CipherFactory.class) {
                if (instance == null) {
                    // KeyGenParameterSpec only exists from API 23, so older devices get the base
                    // class.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        instance = new FullFuncCipherFactory();
                    } else {
                        instance = new CipherFactory();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Base behaviour for pre-API 23 devices: no cipher can be built, so callers must handle null.
     */
    public Cipher createCipher(String keyId) {
        HMSLog.i(TAG, "Unsupported operation.");
        return null;
    }

    public static final class FullFuncCipherFactory extends CipherFactory {
        /**
         * Field initialisers run in declaration order during construction, so the keystore is
         * loaded before the generator is obtained; either holds null if its setup failed, with the
         * failure only logged.
         */
        public final KeyStore mKeyStore = initKeyStore();
        public final KeyGenerator mKeyGenerator = initKeyGenerator();

        @Override
        public Cipher createCipher(String keyId) {
            try {
                // The key may only encrypt or decrypt with CBC and PKCS7 padding, and requiring
                // user authentication means the key cannot be used until the user has
                // authenticated.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyId, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
                // setInvalidatedByBiometricEnrollment exists only from API 24, hence the extra
                // guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setInvalidatedByBiometricEnrollment(true);
                }
                mKeyGenerator.init(builder.build());
                mKeyGenerator.generateKey();

                // getKey may return null or a non-secret key, and the instanceof check turns both
                // cases into the type-error path.
                Key key = mKeyStore.getKey(keyId, null);
                SecretKey secret = (key instanceof SecretKey) ? (SecretKey) key : null;
                if (secret == null) {
                    HMSLog.e(TAG, "Failed to get SecretKey from KeyStore. Type error.");
                    return null;
                }
                // The transformation resolves to "AES/CBC/PKCS7Padding" and must match the block
                // mode and padding fixed on the key above, or init fails with InvalidKeyException.
                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                cipher.init(Cipher.ENCRYPT_MODE, secret);

                // After the cipher is initialised, no key stays stored under this alias, and the
                // next call generates a new key under it.
                mKeyStore.deleteEntry(keyId);
                return cipher;
            } catch (InvalidAlgorithmParameterException e) {
                HMSLog.e(TAG, "Failed to generate SecretKey." + e.getMessage());
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                    KeyStoreException | UnrecoverableKeyException e) {
                HMSLog.e(TAG, "Failed to generate cipher." + e.getMessage());
            }

            return null;
        }

        private KeyGenerator initKeyGenerator() {
            try {
                return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (GeneralSecurityException e) {
                HMSLog.e(TAG, "Failed to init KeyGenerator." + e.getMessage());
            }
            return null;
        }

        private KeyStore initKeyStore() {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                return keyStore;
            } catch (GeneralSecurityException | IOException e) {
                HMSLog.e(TAG, "Failed to init KeyStore." + e.getMessage(), e);
            }
            return null;
        }

        private FullFuncCipherFactory() {
        }
    }
}
