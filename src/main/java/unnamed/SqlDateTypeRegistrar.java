/*
 * Callable that registers adapters for java.sql.Timestamp, java.sql.Date, java.sql.Time and
 * java.util.Date on the host's registry, returning null.
 */
package unnamed;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.concurrent.Callable;

public final class SqlDateTypeRegistrar implements Callable {
  public final TypeRegistryHost host;

  public SqlDateTypeRegistrar(TypeRegistryHost host) {
       this.host = host; }

  @Override
  public final Object call() {
    TypeRegistry registry = this.host.registry;
    // The three java.sql types are subclasses of java.util.Date, yet each gets its own adapter
    // entry here.
    registry.register(Timestamp.class, SqlDateAdapters.TIMESTAMP);
    registry.register(Date.class, SqlDateAdapters.DATE);
    registry.register(Time.class, SqlTimeAdapter.INSTANCE);
    registry.register(java.util.Date.class, UtilDateAdapter.INSTANCE);
    return null;
  }
}
