/*
 * Part of the device stand-in: the encoding of the bodies and replies of the device's /secure/
 * API, the scheme of the app's app/parser/PayloadCipher.java: 'S' 'P', version 1, a 12-byte IV,
 * then AES-256-GCM (128-bit tag) of the UTF-8 text under the SHA-256 digest of the key text.
 */
package stubs.device;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class SecurePayload {
    private static final String KEY_TEXT = "secure-payload-key-1";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecurePayload() {
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.US_ASCII));
        return new SecretKeySpec(digest, "AES");
    }

    static byte[] encrypt(String text) {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] sealed = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[15 + sealed.length];
            out[0] = 0x53;
            out[1] = 0x50;
            out[2] = 1;
            System.arraycopy(iv, 0, out, 3, 12);
            System.arraycopy(sealed, 0, out, 15, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a payload, or null when the bytes are not one this scheme reads. */
    static String decrypt(byte[] data) {
        if (data == null || data.length < 15 + 16 || data[0] != 0x53 || data[1] != 0x50 || data[2] != 1) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Arrays.copyOfRange(data, 3, 15)));
            return new String(c.doFinal(data, 15, data.length - 15), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
