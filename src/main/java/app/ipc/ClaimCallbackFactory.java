package app.ipc;

/**
 * Source of ClaimCallbacks instances, passed to an implementation when it is built.
 */
public interface ClaimCallbackFactory {
}
