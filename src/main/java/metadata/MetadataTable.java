/* The emoji font's metadata, read from the mapped font file. */
package metadata;

import java.nio.MappedByteBuffer;

public final class MetadataTable {
    public final MappedByteBuffer buffer;

    public MetadataTable(MappedByteBuffer buffer) {
        this.buffer = buffer;
    }
}
