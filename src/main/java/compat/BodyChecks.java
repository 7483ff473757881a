package compat;

import java.util.Objects;

/** Null check on a reply body, as the Kotlin runtime's checks throw it. */
public final class BodyChecks {
    private BodyChecks() {
    }

    public static void check(Object value) {
        // Throws NullPointerException, with no message, on null; nothing else is checked.
        Objects.requireNonNull(value);
    }
}
