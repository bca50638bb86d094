/*
 * Holds one run for EndianOrder. Field n starts at offset + n*size within the record, for n from 0
 * to count-1, and each field's size bytes are reversed.
 */
package quicktime.util;

/**
 * A run of fields to flip between big-endian and native order: count fields of size bytes each,
 * starting at offset.
 */
public final class EndianFlipSpec {
    final int offset;
    final int size;
    final int count;

    public EndianFlipSpec(int offset, int size, int count) {
        this.offset = offset;
        this.size = size;
        this.count = count;
    }
}
