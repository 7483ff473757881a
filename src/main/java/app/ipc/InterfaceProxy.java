/*
 * Client side of a Binder interface. newRequestParcel starts a request stamped with the interface
 * descriptor, subclasses write their arguments into it, and transactAndReadException sends it and
 * returns the reply.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceProxy implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    protected InterfaceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Sends a two-way call (flags 0). The request parcel is recycled in every case. On success the
     * caller owns the returned reply and must recycle it. If a runtime exception is thrown,
     * including one rethrown by readException, the reply is recycled before rethrowing.
     */
    protected final Parcel transactAndReadException(int code, Parcel _data) throws RemoteException {
        Parcel _reply = Parcel.obtain();
        try {
            binder.transact(code, _data, _reply, 0);
            _reply.readException();
        } catch (RuntimeException e) {
            _reply.recycle();
            throw e;
        } finally {
            _data.recycle();
        }
        return _reply;
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
