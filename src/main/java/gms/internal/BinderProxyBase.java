/*
 * Client side of a Binder interface. Subclasses build a request with newRequestParcel, which
 * writes the interface descriptor first, and send it with transactForResult or transactVoid. Both
 * make a synchronous transaction, rethrow any exception the remote side wrote into the reply, and
 * recycle the request parcel. A RemoteException escapes unchecked through sneakyThrow.
 */
package gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BinderProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * On success the caller owns the returned reply parcel and must recycle it; on a runtime
     * exception, including one rebuilt by readException, the reply is recycled before the
     * exception is rethrown.
     */
    protected final Parcel transactForResult(int code, Parcel request) {
        try {
            Parcel response = Parcel.obtain();
            try {
                // Flags value 0 makes this a two-way call that blocks until the remote side
                // replies.
                binder.transact(code, request, response, 0);
                response.readException();
                return response;
            } catch (RuntimeException ex) {
                response.recycle();
                throw ex;
            }
        } catch (RemoteException ex) {
            throw sneakyThrow(ex);
        } finally {
            request.recycle();
        }
    }

    /**
     * The reply is only checked for an exception and then recycled, so nothing can be read back
     * from it.
     */
    protected final void transactVoid(int code, Parcel request) {
        try {
            Parcel response = Parcel.obtain();
            try {
                binder.transact(code, request, response, 0);
                response.readException();
            } finally {
                request.recycle();
                response.recycle();
            }
        } catch (RemoteException ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
