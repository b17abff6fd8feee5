package app.bundle;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * Content which can be streamed to MessageDigests.
 */
public interface DigestSource {
    /**
     * Returns the number of bytes in this content.
     */
    long getSize();

    /**
     * Feeds length bytes starting at offset into every digest given.
     */
    void updateDigests(MessageDigest[] digests, long offset, int length) throws IOException;
}
