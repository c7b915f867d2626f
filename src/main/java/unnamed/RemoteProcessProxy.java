/*
 * Client-side Binder proxy for a remote process service. Each method obtains a request Parcel and
 * a reply Parcel, writes the interface token, and transacts on the remote IBinder with a fixed
 * code. It then lets readException rethrow any service-side exception, decodes the reply and
 * recycles both parcels. The stream getters use codes 1, 2 and 3 and return a ParcelFileDescriptor
 * or null. getPid (5), destroy (6) and waitFor (8) return an int, nothing, and a boolean. The
 * remote field has no assigning constructor, so it must be set before any call.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public final class RemoteProcessProxy implements RemoteProcess {
    /**
     * Null until a caller assigns it; every method dereferences it without a check.
     */
    public IBinder remote;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    public final ParcelFileDescriptor getOutputStream() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // The token must match the descriptor the service enforces, or the service rejects the
            // call.
            obtain.writeInterfaceToken("moe.shizuku.server.IRemoteProcess");
            if (!this.remote.transact(1, obtain, obtain2, 0)) {
                int i = RemoteConstants.TRANSACTION_FAILED;
            }
            // Rethrows an exception the service wrote into the reply before any result is read.
            obtain2.readException();
            // A nonzero int marker precedes a non-null descriptor; 0 means the service returned
            // null, so no descriptor is parsed.
            ParcelFileDescriptor parcelFileDescriptor = obtain2.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(obtain2) : null;
            // Parcels are recycled on the normal path here and again in the catch block before
            // rethrowing, so both paths return them to the pool.
            obtain2.recycle();
            obtain.recycle();
            return parcelFileDescriptor;
        } catch (Throwable th) {
            obtain2.recycle();
            obtain.recycle();
            throw th;
        }
    }

    /**
     * Same exchange as getOutputStream, using transaction code 2.
     */
    public final ParcelFileDescriptor getInputStream() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IRemoteProcess");
            if (!this.remote.transact(2, obtain, obtain2, 0)) {
                int i = RemoteConstants.TRANSACTION_FAILED;
            }
            obtain2.readException();
            ParcelFileDescriptor parcelFileDescriptor = obtain2.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(obtain2) : null;
            obtain2.recycle();
            obtain.recycle();
            return parcelFileDescriptor;
        } catch (Throwable th) {
            obtain2.recycle();
            obtain.recycle();
            throw th;
        }
    }

    /**
     * Same exchange as getOutputStream, using transaction code 3.
     */
    public final ParcelFileDescriptor getErrorStream() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IRemoteProcess");
            if (!this.remote.transact(3, obtain, obtain2, 0)) {
                int i = RemoteConstants.TRANSACTION_FAILED;
            }
            obtain2.readException();
            ParcelFileDescriptor parcelFileDescriptor = obtain2.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(obtain2) : null;
            obtain2.recycle();
            obtain.recycle();
            return parcelFileDescriptor;
        } catch (Throwable th) {
            obtain2.recycle();
            obtain.recycle();
            throw th;
        }
    }

    public final int getPid() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IRemoteProcess");
            if (!this.remote.transact(5, obtain, obtain2, 0)) {
                int i = RemoteConstants.TRANSACTION_FAILED;
            }
            obtain2.readException();
            // The int is read before finally recycles the reply parcel.
            return obtain2.readInt();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public final void destroy() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IRemoteProcess");
            if (!this.remote.transact(6, obtain, obtain2, 0)) {
                int i = RemoteConstants.TRANSACTION_FAILED;
            }
            // No payload is read; only a remote exception can come back.
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Sends the timeout followed by the unit name as a string, so the service reads j as
     * milliseconds.
     */
    public final boolean waitFor(long j) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IRemoteProcess");
            obtain.writeLong(j);
            obtain.writeString("MILLISECONDS");
            IBinder iBinder = this.remote;
            boolean z = false;
            if (!iBinder.transact(8, obtain, obtain2, 0)) {
                int i = RemoteConstants.TRANSACTION_FAILED;
            }
            obtain2.readException();
            // Any nonzero reply int becomes true and 0 becomes false.
            if (obtain2.readInt() != 0) {
                z = true;
            }
            return z;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
