/*
 * Pairs a payload with an int priority and an enabled flag, sorting entries by priority alone.
 */
package unnamed;

public final class PriorityEntry implements Comparable {
  public final boolean enabled;
  public final EntryValue payload;
  public final int priority;

  public PriorityEntry(int i, EntryValue payload, boolean z) {
    this.priority = i;
    this.payload = payload;
    this.enabled = z;
  }

  @Override
  public final int compareTo(Object obj) {
    // Ascending order by priority; enabled and payload play no part, and comparing with a
    // non-PriorityEntry throws ClassCastException.
    return this.priority - ((PriorityEntry) obj).priority;
  }
}
