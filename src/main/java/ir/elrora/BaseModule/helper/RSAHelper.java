/*
 * Signs, encrypts and decrypts strings with one RSA key pair. The key pair is held as three Base64
 * strings in static fields: the modulus, the private exponent and the public exponent. init must
 * run before any other method, because every call decodes those strings and rebuilds the key from
 * them. Each method catches every exception and then returns null instead of a result.
 */
package ir.elrora.BaseModule.helper;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {

    /**
     * Base64 text of the modulus, used by all three operations; D and EXPOND hold the private and
     * public exponents the same way.
     */
    static String MODULE;
    static String D;
    static String EXPOND;

    /**
     * Stores the strings as given, without decoding or checking them, so a bad value only shows up
     * later as a null result.
     */
    public static void  init(String module , String d , String expond)
    {
        MODULE=module;
        D=d;
        EXPOND =expond;
    }

    /**
     * Returns the Base64 SHA1withRSA signature of plain, made with the private key built from
     * MODULE and D.
     */
    public static String RSASign(String plain) {
        String s = null;
        try {
            byte[] module = Base64.decode(MODULE, Base64.DEFAULT);
            byte[] d = Base64.decode(D, Base64.DEFAULT);

            // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte with its high
            // bit set still gives a positive modulus.
            BigInteger pKey = new BigInteger(1, module);
            BigInteger pDExpond = new BigInteger(1, d);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKeySpec keyspec = new RSAPrivateKeySpec(pKey, pDExpond);
            PrivateKey pk = keyFactory.generatePrivate(keyspec);
            Signature instance = Signature.getInstance("SHA1withRSA");
            instance.initSign(pk);

            // All spaces are removed before hashing, so "a b c" and "abc" give the same signature.
            instance.update(plain.replace(" ", "").getBytes("UTF-8"));
            byte[] signature = instance.sign();

            // Base64.DEFAULT output includes line breaks, so callers comparing strings must expect
            // them.
            s = Base64.encodeToString(signature , Base64.DEFAULT);
        } catch (Exception e) {

        }

        return s;
    }

    /**
     * Encrypts with the public key built from MODULE and EXPOND; input that is empty or only
     * whitespace skips encryption and returns null.
     */
    public static String RSAEncrypt(String plain) {
        String s = null;
        try {
            if (plain.trim().compareTo("") != 0) {

                byte[] module = Base64.decode(MODULE, Base64.DEFAULT);
                byte[] d = Base64.decode(D, Base64.DEFAULT);
                byte[] expond = Base64.decode(EXPOND, Base64.DEFAULT);

                BigInteger pKey = new BigInteger(1, module);
                BigInteger pDExpond = new BigInteger(1, d);
                BigInteger pEExpond = new BigInteger(1, expond);

                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                RSAPublicKeySpec keyspec = new RSAPublicKeySpec(pKey, pEExpond);
                PublicKey pk = keyFactory.generatePublic(keyspec);

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, pk);
                // Uses the platform default charset, while RSASign uses UTF-8.
                byte[] cipherText = cipher.doFinal(plain.getBytes());

                s = Base64.encodeToString(cipherText , Base64.DEFAULT);
            }
        } catch (Exception e) {

        }

        return s;
    }

    /**
     * Expects plain to be Base64 ciphertext, decrypts it with the private key and returns the text
     * decoded with the default charset.
     */
    public static String RSADecrypt(String plain) {
        String s = null;
        try {
            byte[] module = Base64.decode(MODULE, Base64.DEFAULT);
            byte[] d = Base64.decode(D, Base64.DEFAULT);

            BigInteger pKey = new BigInteger(1, module);
            BigInteger pDExpond = new BigInteger(1, d);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKeySpec keyspec = new RSAPrivateKeySpec(pKey, pDExpond);
            PrivateKey pk = keyFactory.generatePrivate(keyspec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            byte[] decryptedText = cipher.doFinal(
                    android.util.Base64.decode(plain , android.util.Base64.DEFAULT));

            s  = new String(decryptedText);
        } catch (Exception e) {

        }

        return s;

    }
}
