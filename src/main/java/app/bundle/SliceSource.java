/*
 * Exposes a byte range of another InputSource2 as its own content, clamping every offset so reads
 * stay inside both the slice and the source.
 */
package app.bundle;

import java.io.IOException;
import java.io.InputStream;

public final class SliceSource extends InputSource2 {
    public final InputSource2 source;
    public final long sliceStart;
    public final long sliceEnd;

    public SliceSource(com.google.android.play.core.oblanex.u_2 source, final long start, final long size) {
        this.source = source;
        this.sliceStart = this.clampOffset(start);
        // Clamped to [0, source size]: on a 100-byte source, start 80 and size 50 give a 20-byte
        // slice.
        this.sliceEnd = this.clampOffset(this.sliceStart + size);
    }

    /**
     * Closing the slice leaves the wrapped source open.
     */
    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return this.sliceEnd - this.sliceStart;
    }

    @Override
    public final InputStream openStream(final long offset, final long length) throws IOException {
        // Offsets are slice-relative: with slice 10..40, offset 25 and length 20 open the source
        // at 35 for 5 bytes.
        final long clampOffset = Math.min(this.clampOffset(this.sliceStart + offset), this.sliceEnd);
        return this.source.openStream(clampOffset, Math.min(this.clampOffset(clampOffset + length), this.sliceEnd) - clampOffset);
    }

    public final long clampOffset(final long value) {
        if (value < 0L) {
            return 0L;
        }
        return (value > this.source.getSize()) ? this.source.getSize() : value;
    }
}
