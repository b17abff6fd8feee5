/*
 * Hashes a window of a FileChannel, starting at a fixed offset, into several MessageDigests by
 * memory-mapping each requested range read-only.
 */
package app.bundle;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public final class MappedDigestSource implements DigestSource {
    public final FileChannel channel;
    public final long offset;
    public final long length;

    public MappedDigestSource(final FileChannel channel, final long offset, final long length) {
        this.channel = channel;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final long getSize() {
        return this.length;
    }

    @Override
    public final void updateDigests(final MessageDigest[] digests, final long position, final int size) throws IOException {
        // position is relative to the window: offset 100 and position 10 map size bytes from file
        // byte 110.
        final MappedByteBuffer map = this.channel.map(FileChannel.MapMode.READ_ONLY, this.offset + position, size);
        map.load();
        for (final MessageDigest messageDigest : digests) {
            // Each update consumes the buffer, so it is rewound to feed identical bytes to every
            // digest.
            map.position(0);
            messageDigest.update(map);
        }
    }
}
