package com.braveto.w22.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the bytes given to update().
 */
public class MD5 {

    private final MessageDigest digest;

    public MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] input) {
        digest.update(input);
    }

    /**
     * The 16-byte digest; the object starts over afterwards.
     */
    public byte[] digest() {
        return digest.digest();
    }
}
