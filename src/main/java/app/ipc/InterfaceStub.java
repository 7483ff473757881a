/*
 * Server side of a Binder interface that registers itself as the local interface for its
 * descriptor. Incoming calls are checked and then routed to handleTransact, which subclasses
 * override and which rejects every code by default.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {

    protected InterfaceStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are Binder system codes, so the base Binder handles
        // them first. Only an unhandled one reaches handleTransact.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // A caller whose interface token does not match this descriptor is rejected before any
            // subclass code runs.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.handleTransact(code, data, reply, flags);
    }

    protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
