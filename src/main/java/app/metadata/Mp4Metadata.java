package app.metadata;

import java.nio.ByteBuffer;

/**
 * Where ResponseParser.readMp4Metadata found the metadata table in a font file: the buffer it read,
 * the position of the table data, the table start and its size.
 */
public final class Mp4Metadata {
    public ByteBuffer buffer;
    public int dataPosition;
    public int tableStart;
    public int tableSize;
}
