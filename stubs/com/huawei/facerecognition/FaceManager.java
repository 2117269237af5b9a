/*
 * Stand-in for the phone's face framework (a device service that cannot be had here). The phone's
 * side is played through the methods under "The phone's side".
 */
package com.huawei.facerecognition;

import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Plays a device face service in memory: authenticate stores the crypto object and callback, and
 * the phone's-side methods succeed, fail, help and error pass an answer straight to the stored
 * callback. Hardware and enrollment flags start true and change only through their setters. A
 * cancel clears only the callback, so answering with no request waiting throws
 * NullPointerException.
 */
public class FaceManager {
    private boolean hardwareDetected = true;
    private boolean enrolled = true;
    private CryptoObject requestCrypto;
    private AuthenticationCallback requestCallback;

    public static final class CryptoObject {
        private final Object crypto;

        public CryptoObject(Cipher cipher) {
            crypto = cipher;
        }

        public CryptoObject(Mac mac) {
            crypto = mac;
        }

        public CryptoObject(Signature signature) {
            crypto = signature;
        }

        public Cipher getCipher() {
            return crypto instanceof Cipher ? (Cipher) crypto : null;
        }

        public Mac getMac() {
            return crypto instanceof Mac ? (Mac) crypto : null;
        }

        public Signature getSignature() {
            return crypto instanceof Signature ? (Signature) crypto : null;
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public boolean isHardwareDetected() {
        return hardwareDetected;
    }

    public boolean hasEnrolledTemplates() {
        return enrolled;
    }

    /**
     * Keeps the request until the phone's side answers it; a cancel drops it.
     */
    public void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags, AuthenticationCallback callback, Handler handler) {
        requestCrypto = crypto;
        requestCallback = callback;
        if (cancel != null) {
            cancel.setOnCancelListener(() -> requestCallback = null);
        }
    }

    // The phone's side.

    public void setHardwareDetected(boolean hardwareDetected) {
        this.hardwareDetected = hardwareDetected;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    /**
     * @return the callback of the request that waits for an answer, or null
     */
    public AuthenticationCallback getPendingCallback() {
        return requestCallback;
    }

    public void succeed() {
        requestCallback.onAuthenticationSucceeded(new AuthenticationResult(requestCrypto));
    }

    public void fail() {
        requestCallback.onAuthenticationFailed();
    }

    public void help(int helpMsgId, CharSequence helpString) {
        requestCallback.onAuthenticationHelp(helpMsgId, helpString);
    }

    public void error(int errMsgId, CharSequence errString) {
        requestCallback.onAuthenticationError(errMsgId, errString);
    }
}
