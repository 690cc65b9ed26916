/*
 * Makes an RSA key pair with the JDK, hands its numbers to RSAHelper.init, and checks RSAHelper's
 * signing, encryption and decryption against the standard Signature and Cipher classes. Results
 * are decoded with the MIME decoder, which also accepts Base64 split across lines.
 */
package ir.elrora.BaseModule.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RSAHelper takes the key as Base64 big-endian modulus, private and public exponents (android.util.Base64). */
@RunWith(RobolectricTestRunner.class)
public class RSAHelperTest {

    @Test
    public void signsWithoutSpacesEncryptsForThePrivateKeyAndGivesNullForEmptyText() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
        Base64.Encoder b64 = Base64.getEncoder();
        // BigInteger.toByteArray gives big-endian two's-complement bytes, so an encoding may start
        // with an extra zero sign byte.
        RSAHelper.init(b64.encodeToString(pub.getModulus().toByteArray()),
                b64.encodeToString(priv.getPrivateExponent().toByteArray()),
                b64.encodeToString(pub.getPublicExponent().toByteArray()));

        // The signature covers the text with its spaces taken out.
        String signed = RSAHelper.RSASign("uuid 42 تست");
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(pub);
        verify.update("uuid42تست".getBytes("UTF-8"));
        // Verifying with SHA1withRSA over the UTF-8 bytes of the unspaced text fixes both the
        // digest and the text encoding RSAHelper uses.
        assertTrue(verify.verify(Base64.getMimeDecoder().decode(signed)));

        String secret = RSAHelper.RSAEncrypt("code-123");
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypting with the JDK private key and PKCS#1 padding shows RSAEncrypt's output is
        // standard PKCS#1 RSA ciphertext.
        c.init(Cipher.DECRYPT_MODE, priv);
        assertEquals("code-123", new String(c.doFinal(Base64.getMimeDecoder().decode(secret)), "UTF-8"));
        assertEquals("code-123", RSAHelper.RSADecrypt(secret));

        // Whitespace-only text gives null, and so does input that is not valid Base64 ciphertext.
        assertNull(RSAHelper.RSAEncrypt("  "));
        assertNull(RSAHelper.RSADecrypt("not base64 cipher"));
    }
}
