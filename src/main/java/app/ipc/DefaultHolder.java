/*
 * Hands out a shared ClaimCallbacks, which starts as a NoOpImpl built without a factory.
 */
package app.ipc;

public abstract class DefaultHolder {

    private static final ClaimCallbacks defaultImpl = new NoOpImpl(null);

    private static volatile ClaimCallbacks instance = defaultImpl;

    public static ClaimCallbacks getInstance() {
        return instance;
    }
}
