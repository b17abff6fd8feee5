/*
 * Exposes a c_2 as an InputStream, dispatching each call on l and casting m to b_2 or i_2, so the
 * owner given to the constructor must match kind or a ClassCastException follows. For the i_2
 * case, the reads and available throw "closed" once its n flag is set. Reads refill the empty
 * buffer by one 8192-byte request before reading.
 */
package p8;

import java.io.IOException;
import java.io.InputStream;

public final class a_2 extends InputStream {

    // l selects the backing object: 0 reads a b_2 directly, otherwise an i_2 refilled in 8192-byte steps
    public final int l;
    public final c_2 m;

    @Override
    public final int available() throws IOException {
        int kind = this.l;
        switch (kind) {
            case 0:
                // The min with 2147483647 keeps the narrowing cast to int from wrapping for values
                // beyond int range.
                return (int) Math.min(((b_2) this.m).m, 2147483647L);
            default:
                i_2 source = (i_2) this.m;
                if (source.n) {
                    throw new IOException("closed");
                }
                return (int) Math.min(source.l.m, 2147483647L);
        }
    }

    @Override
    public final void close() throws IOException {
        switch (this.l) {
            case 0:
                // Closing a kind-0 stream leaves the b_2 untouched.
                return;
            default:
                ((i_2) this.m).close();
                return;
        }
    }

    @Override
    public final int read() throws IOException {
        int kind = this.l;
        boolean hasData = true;
        switch (kind) {
            case 0:
                b_2 buffer = (b_2) this.m;
                // Masking with 255 keeps the byte in 0..255, so a byte value never collides with
                // the -1 end-of-stream result.
                return buffer.m > 0 ? buffer.e() & 255 : -1;
            default:
                i_2 source = (i_2) this.m;
                if (source.n) {
                    throw new IOException("closed");
                }
                b_2 sourceBuffer = source.l;
                // A refill is requested only when the buffer is empty; if that call returns -1,
                // the read reports end of stream.
                if (sourceBuffer.m == 0 && source.m.i(sourceBuffer, 8192) == -1) {
                    hasData = false;
                }
                return hasData ? sourceBuffer.e() & 255 : -1;
        }
    }

    @Override
    public final String toString() {
        int kind = this.l;
        switch (kind) {
            case 0:
                // Both kinds describe themselves the same way, appending ".inputStream()" to the
                // owner's text.
                return this.m + ".inputStream()";
            default:
                return this.m + ".inputStream()";
        }
    }

    public a_2(c_2 owner, int kind) {
        this.l = kind;
        this.m = owner;
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        int kind = this.l;
        switch (kind) {
            case 0:
                return ((b_2) this.m).c(bytes, offset, length);
            default:
                i_2 source = (i_2) this.m;
                if (source.n) {
                    throw new IOException("closed");
                }
                n_2.a(bytes.length, offset, length);
                b_2 sourceBuffer = source.l;
                // Same refill rule as the single-byte read; otherwise the bytes come from the
                // buffer the i_2 holds.
                if (sourceBuffer.m == 0 && source.m.i(sourceBuffer, 8192) == -1) {
                    return -1;
                }
                return sourceBuffer.c(bytes, offset, length);
        }
    }
}
