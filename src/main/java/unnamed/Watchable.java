/*
 * Combines CountProvider and WatchTarget into one type without adding members.
 */
package unnamed;

public interface Watchable extends CountProvider, WatchTarget { }
