/*
 * Maps registry keys to instances in a HashMap when the mode is 1 and in a ConcurrentHashMap for
 * any other mode, chosen once in the constructor. get, require and put all go through getMap,
 * which casts the stored map back to the type the mode selected.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KeyedRegistry2 {
    public final AbstractMap map;
    public final int mode;

    public KeyedRegistry2(int i) {
        this.mode = i;
        // Mode 1 uses a plain map, every other mode a concurrent one.
        switch (i) {
            case 1:
                this.map = new HashMap();
                return;
            default:
                this.map = new ConcurrentHashMap();
                return;
        }
    }

    public Object get(RegistryKey key) {
        // A null key throws NullPointerException here, before any lookup.
        key.getClass();
        return getMap().get(key);
    }

    public Object require(RegistryKey key) {
        key.getClass();
        Object obj = get(key);
        if (obj != null) {
            return obj;
        }
        // A missing key is only logged; the caller still receives null.
        Logger3.error("No instance for key ", key);
        return null;
    }

    public void put(RegistryKey key, Object obj) {
        key.getClass();
        // Neither key nor value may be null; each is checked before the put.
        obj.getClass();
        getMap().put(key, obj);
    }

    public final Map getMap() {
        switch (this.mode) {
            case 1:
                return (HashMap) this.map;
            default:
                return (ConcurrentHashMap) this.map;
        }
    }
}
