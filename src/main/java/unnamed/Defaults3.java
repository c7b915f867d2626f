/*
 * Gives every implementer a shared DefaultHolder instance as a constant.
 */
package unnamed;

public interface Defaults3 extends SchedulerHolder {
   DefaultHolder DEFAULT = DefaultHolder.INSTANCE;
}
