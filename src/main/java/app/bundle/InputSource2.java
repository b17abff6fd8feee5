package app.bundle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content which can be read as input streams over byte ranges.
 */
public abstract class InputSource2 implements Closeable {
    /**
     * Returns the number of bytes in this content.
     */
    public abstract long getSize();

    /**
     * Opens a stream over length bytes starting at offset within this content.
     */
    public abstract InputStream openStream(long offset, long length) throws IOException;
}
