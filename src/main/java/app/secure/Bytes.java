/*
 * Immutable holder for a byte sequence. The factories copy the given array or range into a private
 * array, so later changes to the caller's array do not show through. Equality and hashing compare
 * content, and toString shows the bytes as hex.
 */
package app.secure;

import encoding.HexUtils;

import java.util.Arrays;

public final class Bytes {
    private final byte[] bytes;

    private Bytes(byte[] data, int offset, int length) {
        bytes = new byte[length];
        // An offset or length past the end of data throws IndexOutOfBoundsException, and a
        // negative length fails when the array is allocated. For example, ofRange on a 4-byte
        // array with offset 2 and size 3 throws.
        System.arraycopy(data, offset, bytes, 0, length);
    }

    public static Bytes of(byte[] data) {
        if(data == null) {
            throw new NullPointerException("data must be non-null");
        }

        return ofRange(data, 0, data.length);
    }

    public static Bytes ofRange(byte[] data, int offset, int size) {
        if(data == null) {
            throw new NullPointerException("data must be non-null");
        }

        return new Bytes(data, offset, size);
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof Bytes)) {
            return false;
        }
        Bytes that = (Bytes) object;
        // Content equality: two instances built from different arrays holding the same values are
        // equal.
        return Arrays.equals(that.bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "Bytes(" + HexUtils.toHex(bytes) + ")";
    }
}
