/*
 * Robolectric tests of small library classes: Bytes equality and copying, KeyedBytes' need for a
 * SecretKeyAccess token, a binder call from an InterfaceProxy subclass to an InterfaceStub, and
 * DetailException's rejection of an empty message. Robolectric runs Parcel and binder calls on the
 * JVM, which the IPC test needs.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.exception.DetailException;
import app.ipc.DefaultHolder;
import app.ipc.InterfaceProxy;
import app.ipc.InterfaceStub;
import app.secure.Bytes;
import app.secure.KeyedBytes;
import security.SecretKeyAccess;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void bytesKeepTheirOwnCopyAndCompareByContent() {
        byte[] data = {0x0a, (byte) 0xff, 0x00};
        Bytes bytes = Bytes.of(data);
        // Equality here shows that ofRange(array, 1, 3) takes three bytes starting at offset 1,
        // dropping the leading 9, and that Bytes compare by content.
        assertEquals(Bytes.ofRange(new byte[]{9, 0x0a, (byte) 0xff, 0x00}, 1, 3), bytes);
        assertEquals("Bytes(0aff00)", bytes.toString());
        // Changing the source array after Bytes.of leaves the string unchanged, which shows the
        // data was copied; the next assert then sees a different value.
        data[0] = 1;
        assertEquals("Bytes(0aff00)", bytes.toString());
        assertNotEquals(Bytes.of(data), bytes);
        assertEquals(3, KeyedBytes.create(data, new SecretKeyAccess()).size());
        // A null access token must be refused with NullPointerException.
        assertThrows(NullPointerException.class, () -> KeyedBytes.create(data, null));
    }

    @Test
    public void proxyCallReachesStubWithItsToken() throws RemoteException {
        // The stub writes the no-exception header before its answer, which
        // transactAndReadException on the proxy side reads back.
        InterfaceStub stub = new InterfaceStub("app.ipc.Echo") {
            @Override
            protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("echo " + data.readString());
                return true;
            }
        };
        Echo proxy = new Echo(stub, "app.ipc.Echo");
        Parcel request = proxy.request();
        request.writeString("claim");
        Parcel reply = proxy.send(request);
        assertEquals("echo claim", reply.readString());
        // The caller owns the reply parcel and recycles it once it has been read.
        reply.recycle();
        assertNotNull(DefaultHolder.getInstance());
    }

    @Test
    public void detailExceptionRefusesAnEmptyMessage() {
        // An empty message throws IllegalArgumentException, while a non-empty one comes back
        // unchanged from getMessage.
        assertThrows(IllegalArgumentException.class, () -> new DetailException("") { });
        assertEquals("no claim", new DetailException("no claim") { }.getMessage());
    }

    static class Echo extends InterfaceProxy {
        Echo(IBinder binder, String descriptor) {
            super(binder, descriptor);
        }

        /**
         * Exposes the protected builder, so the test writes its argument after whatever
         * newRequestParcel has already put in.
         */
        Parcel request() {
            return newRequestParcel();
        }

        Parcel send(Parcel data) throws RemoteException {
            return transactAndReadException(IBinder.FIRST_CALL_TRANSACTION, data);
        }
    }
}
