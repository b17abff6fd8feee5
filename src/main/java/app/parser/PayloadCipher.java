package app.parser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the secure payloads: the bodies and replies of the device's /secure/ API, the
 * exported settings file, the stored refresh token, the development switches of the debug link
 * and the encoded album art.
 *
 * A payload is
 * <pre>
 *   'S' 'P'          two marker bytes (0x53 0x50)
 *   version          one byte, 1
 *   iv               12 random bytes
 *   ciphertext+tag   AES-256-GCM of the UTF-8 text, 128-bit tag, no additional data
 * </pre>
 * The key is the SHA-256 digest of the ASCII text {@link #KEY_TEXT}. Data without the marker is
 * not a payload: decrypt returns null for it, so its caller can use it as it is.
 *
 * After each call the status tells how it went: 0 success, otherwise one of the STATUS_ codes.
 */
public final class PayloadCipher {
    /** The data has no payload marker or is too short. */
    public static final int STATUS_NOT_PAYLOAD = 1;
    /** The payload's version is not one this code reads. */
    public static final int STATUS_UNKNOWN_VERSION = 2;
    /** The payload did not decrypt: another key or damaged data. */
    public static final int STATUS_BAD_PAYLOAD = 3;
    /** The platform could not run the cipher, or there was nothing to encrypt. */
    public static final int STATUS_CIPHER_ERROR = 4;

    /** The text whose SHA-256 digest is the key. */
    public static final String KEY_TEXT = "secure-payload-key-1";
    public static final int VERSION = 1;

    private static final byte MARKER_0 = 0x53;
    private static final byte MARKER_1 = 0x50;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int HEADER_LENGTH = 3 + IV_LENGTH;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Status of the last encrypt: 0 or a STATUS_ code. */
    public int encryptStatus;
    /** Status of the last decrypt: 0 or a STATUS_ code. */
    public int decryptStatus;
    /** Version byte of the last payload given to decrypt, -1 when it had none. */
    public int payloadVersion = -1;

    /** The payload of {@code text}, or null (with encryptStatus set) when it can't be made. */
    public byte[] encrypt(String text) {
        encryptStatus = 0;
        if (text == null) {
            encryptStatus = STATUS_CIPHER_ERROR;
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[HEADER_LENGTH + sealed.length];
            out[0] = MARKER_0;
            out[1] = MARKER_1;
            out[2] = (byte) VERSION;
            System.arraycopy(iv, 0, out, 3, IV_LENGTH);
            System.arraycopy(sealed, 0, out, HEADER_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            encryptStatus = STATUS_CIPHER_ERROR;
            return null;
        }
    }

    /**
     * The decrypted bytes of a payload. Null when the data is not a payload (no marker); an empty
     * array when it is one that can't be read (unknown version or bad data), with decryptStatus
     * saying why.
     */
    public byte[] decrypt(byte[] data) {
        decryptStatus = 0;
        payloadVersion = -1;
        if (data == null || data.length < 3 || data[0] != MARKER_0 || data[1] != MARKER_1) {
            decryptStatus = STATUS_NOT_PAYLOAD;
            return null;
        }
        payloadVersion = data[2] & 0xff;
        if (payloadVersion != VERSION) {
            decryptStatus = STATUS_UNKNOWN_VERSION;
            return new byte[0];
        }
        if (data.length < HEADER_LENGTH + TAG_BITS / 8) {
            decryptStatus = STATUS_BAD_PAYLOAD;
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 3, HEADER_LENGTH)));
            return cipher.doFinal(data, HEADER_LENGTH, data.length - HEADER_LENGTH);
        } catch (javax.crypto.AEADBadTagException e) {
            decryptStatus = STATUS_BAD_PAYLOAD;
            return new byte[0];
        } catch (GeneralSecurityException e) {
            decryptStatus = STATUS_CIPHER_ERROR;
            return new byte[0];
        }
    }

    /** The text of a payload, or null (with decryptStatus set) when it can't be read. */
    public String decryptToString(byte[] data) {
        byte[] plain = decrypt(data);
        if (plain == null || decryptStatus != 0) {
            return null;
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * The text of a payload, as decryptToString. Bytes that are not in the payload format above
     * give null.
     */
    public String decodeString(byte[] data) {
        return decryptToString(data);
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.US_ASCII));
        return new SecretKeySpec(digest, "AES");
    }
}
