package app.claims2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a service call's callback has done what the test waits for (5 s at most). */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit; a timeout does not fail here, so the caller's
        // asserts decide.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs any work posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
