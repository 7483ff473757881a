/*
 * Wraps a copied Bytes value and creates it only when a non-null SecretKeyAccess is given. The key
 * source is checked but not kept, and size reports the byte count.
 */
package app.secure;

import security.SecretKeyAccess;

public final class KeyedBytes {
    private final Bytes bytes;

    private KeyedBytes(Bytes bytes) {
        this.bytes = bytes;
    }

    public static KeyedBytes create(byte[] bytes, SecretKeyAccess keySource) {
        if(keySource == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        // Bytes.of copies the array and rejects a null one.
        return new KeyedBytes(Bytes.of(bytes));
    }

    public int size() {
        return bytes.size();
    }
}
