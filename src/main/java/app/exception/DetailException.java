/*
 * Checked exception base whose public constructors reject a null or empty detail message, while
 * subclasses may use the protected no-argument constructor.
 */
package app.exception;

import com.google.android.gms.common.internal.Preconditions;

public abstract class DetailException extends Exception {
    protected DetailException() {
    }

    public DetailException(String message) {
        super(Preconditions.checkNotEmpty(message, "Detail message must not be empty"));
    }

    public DetailException(String message, Throwable thrown) {
        super(Preconditions.checkNotEmpty(message, "Detail message must not be empty"), thrown);
    }
}
