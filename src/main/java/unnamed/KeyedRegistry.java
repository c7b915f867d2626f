package unnamed;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class KeyedRegistry {

    public final ConcurrentHashMap values = new ConcurrentHashMap();

    public final HashSet removedKeys = new HashSet();

    /**
     * Registers a value for a key. A key registered a second time loses its
     * value and is remembered, so later registrations for it are ignored.
     */
    public final void register(Object key, RegisteredValue callback) {
        // Once a key has been registered twice it stays blocked, and any value for it is removed.
        boolean contains = this.removedKeys.contains(key);

        if (contains) {
            this.values.remove(key);
            return;
        }

        // put returns the earlier value. A non-null result means the key was already registered.
        RegisteredValue pie = (RegisteredValue) this.values.put(key, callback);

        if (pie != null) {
            this.values.remove(key);
            this.removedKeys.add(key);
        }
    }
}
