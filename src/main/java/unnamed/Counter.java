package unnamed;

/** Abstract counter holding a value and a count. */
public abstract class Counter {

    /** Increments the count by 1. */
    public static void increment(Counter counter) {
        // Reads then writes through the abstract accessors. At Integer.MAX_VALUE the count wraps
        // to Integer.MIN_VALUE.
        counter.setCount(counter.getCount() + 1);
    }

    /** Returns the current value associated with this counter. */
    public abstract Object getValue();

    /** Sets the count of this counter. */
    public abstract void setCount(int i);

    /** Gets the count of this counter. */
    public abstract int getCount();
}
