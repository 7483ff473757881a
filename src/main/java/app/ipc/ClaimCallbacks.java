package app.ipc;

/**
 * Callbacks that DefaultHolder hands out; the default is the do-nothing NoOpImpl.
 */
public interface ClaimCallbacks {
}
