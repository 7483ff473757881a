/*
 * ClaimCallbacks that adds nothing; the constructor ignores its factory.
 */
package app.ipc;

final class NoOpImpl implements ClaimCallbacks {

    NoOpImpl(ClaimCallbackFactory factory) {
    }
}
