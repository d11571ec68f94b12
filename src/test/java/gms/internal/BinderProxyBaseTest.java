/*
 * Checks BinderProxyBase's request and reply handling against an in-process Binder. Proxy writes
 * an int into the parcel from newRequestParcel and sends it with transactForResult or
 * transactVoid. The remote side enforces the same descriptor, so a request without the interface
 * token would fail. A success doubles the int, an exception written into the reply comes back
 * thrown from the proxy call, and a RemoteException from onTransact reaches the caller.
 */
package gms.internal;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyBaseTest {
    private static final String DESCRIPTOR = "test.IDoubler";

    /** Remote side: code 1 doubles an int, code 2 fails, code 3 throws RemoteException. */
    private static final Binder REMOTE = new Binder() {
        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Reads and checks the interface token that newRequestParcel must have written; the
            // int argument follows it.
            data.enforceInterface(DESCRIPTOR);
            if (code == 3) {
                throw new RemoteException("gone");
            }
            if (code == 2) {
                // Code 2 writes the exception into the reply in place of a result, so the caller
                // must rethrow it rather than read an int.
                reply.writeException(new IllegalStateException("refused"));
            } else {
                reply.writeNoException();
                reply.writeInt(data.readInt() * 2);
            }
            return true;
        }
    };

    private static final class Proxy extends BinderProxyBase {
        Proxy() {
            super(REMOTE, DESCRIPTOR);
        }

        int call(int code, int value) {
            Parcel request = newRequestParcel();
            request.writeInt(value);
            Parcel reply = transactForResult(code, request);
            // The caller reads the result and then recycles the reply it was given by
            // transactForResult.
            int result = reply.readInt();
            reply.recycle();
            return result;
        }

        void callVoid(int code) {
            Parcel request = newRequestParcel();
            request.writeInt(0);
            transactVoid(code, request);
        }
    }

    @Test public void sendsTheRequestAndReadsTheReply() {
        Proxy proxy = new Proxy();
        assertSame(REMOTE, proxy.asBinder());
        assertEquals(42, proxy.call(1, 21));
        // A void call on code 1 must succeed even though the remote side still writes a result
        // into the reply.
        proxy.callVoid(1);
    }

    @Test public void rethrowsTheRemoteSidesException() {
        Proxy proxy = new Proxy();
        assertEquals("refused", assertThrows(IllegalStateException.class, () -> proxy.call(2, 1)).getMessage());
        assertEquals("refused", assertThrows(IllegalStateException.class, () -> proxy.callVoid(2)).getMessage());
        // Code 3 throws from onTransact itself, and the same message must reach the caller.
        assertEquals("gone", assertThrows(RemoteException.class, () -> proxy.call(3, 1)).getMessage());
    }
}
