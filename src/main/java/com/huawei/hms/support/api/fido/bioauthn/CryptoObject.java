package com.huawei.hms.support.api.fido.bioauthn;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Holds exactly one of a Signature, Cipher or Mac. Each getter returns null unless the held object
 * is of its type.
 */
public final class CryptoObject {
    /**
     * Set only by a constructor. If a constructor is given null, every getter returns null.
     */
    public final Object mCrypto;

    /**
     * Constructs a {@link CryptoObject} instance using given {@link Signature}.
     *
     * @param signature {@link Signature} object
     */
    public CryptoObject(Signature signature) {
        mCrypto = signature;
    }

    /**
     * Constructs a {@link CryptoObject} instance using given {@link Cipher}.
     *
     * @param cipher {@link Cipher} object
     */
    public CryptoObject(Cipher cipher) {
        mCrypto = cipher;
    }

    /**
     * Constructs a {@link CryptoObject} instance using given {@link Mac}.
     *
     * @param mac {@link Mac} object
     */
    public CryptoObject(Mac mac) {
        mCrypto = mac;
    }

    /**
     * Returns the Cipher associated with this crypto object or null if this the crypto object does not
     * have a cipher.
     *
     * @return Cipher {@link Cipher} object
     */
    public Cipher getCipher() {
        return (mCrypto instanceof Cipher) ? (Cipher) mCrypto : null;
    }

    /**
     * Returns the Mac associated with this crypto object or null if this the crypto object does not
     * have a Mac.
     *
     * @return Mac {@link Mac} object
     */
    public Mac getMac() {
        return (mCrypto instanceof Mac) ? (Mac) mCrypto : null;
    }

    /**
     * Returns the Signature associated with this crypto object or null if this the crypto object does not
     * have a signature.
     *
     * @return Signature {@link Signature} object
     */
    public Signature getSignature() {
        return (mCrypto instanceof Signature) ? (Signature) mCrypto : null;
    }
}
