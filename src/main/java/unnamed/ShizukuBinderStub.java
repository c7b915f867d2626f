/*
 * Turns an IBinder into a ShizukuService: null gives null, a local object registered under the
 * service descriptor is returned directly, and otherwise a new proxy holding the binder is
 * returned.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ShizukuBinderStub extends Binder implements ShizukuService {

    public static final int transactionCode = 0;

    public static ShizukuService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("moe.shizuku.server.IShizukuService");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof ShizukuService)) {
            ShizukuServiceProxy shizukuServiceProxy = new ShizukuServiceProxy();
            shizukuServiceProxy.binder = iBinder;
            return shizukuServiceProxy;
        }
        return (ShizukuService) queryLocalInterface;
    }
}
