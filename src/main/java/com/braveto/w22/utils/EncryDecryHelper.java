/*
 * Decrypts Base64 text with Triple DES under a fixed key, through a lazily created shared
 * instance. The constructor feeds the key string's UTF-8 bytes to DESedeKeySpec, which needs at
 * least 24 bytes, and keeps the SecretKey and Cipher in fields for reuse.
 */
package com.braveto.w22.utils;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryDecryHelper {
    public final static String DESEDE_ENCRYPTION_SCHEME = "DESede" ;

    private KeySpec ks;
    private SecretKeyFactory skf;
    private Cipher cipher;
    byte[] arrayBytes;
    private String myEncryptionKey;
    private String myEncryptionScheme;
    SecretKey key;
    private static final String UNICODE_FORMAT = "UTF8";

    public EncryDecryHelper()
            throws Exception
    {
        myEncryptionKey = "PLACEHOLDER_DESEDE_ENCRYPTION_KEY";
        myEncryptionScheme = DESEDE_ENCRYPTION_SCHEME;
        arrayBytes = myEncryptionKey.getBytes(UNICODE_FORMAT);
        ks = new DESedeKeySpec(arrayBytes);
        skf = SecretKeyFactory.getInstance(myEncryptionScheme);
        cipher = Cipher.getInstance(myEncryptionScheme);
        key = skf.generateSecret(ks);

    }

    public String decrypt(String encryptedText)
    {
        try {
                // Re-initialised on every call so the shared Cipher is in decrypt mode. Any
                // failure, such as bad Base64, length or padding, yields null. Plaintext bytes are
                // decoded with the platform default charset.
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] encryptedText1 = encryptedText.getBytes();
                byte[] encryptedText2 = Base64.decodeBase64(encryptedText1);
                byte[] plainText = cipher.doFinal(encryptedText2);
                return new String(plainText);
        }catch(Exception e){
            e.printStackTrace();

        }

        return null;
    }


    private static String LOCK = "lock";
    private static EncryDecryHelper instance;
    public static EncryDecryHelper getInstance()
    {

        // If construction throws, the exception is dropped and null is returned, and a later call
        // tries again.
        if (instance == null){
            synchronized(LOCK){
                try {
                    instance = new EncryDecryHelper();
                }
                catch (Exception exc)
                {

                }
            }
        }
        return instance;
    }
}
