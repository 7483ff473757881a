package app.dispatch;

import android.util.Log;

/**
 * Posts an app event (a tapped outbox row, a queued upload, a service reply) to the app's event
 * log. Nothing in the app subscribes to events, so dispatching only records them.
 */
public final class Dispatcher {
    private Dispatcher() {
    }

    public static void dispatch(Object event) {
        Log.d("Dispatcher", String.valueOf(event));
    }
}
