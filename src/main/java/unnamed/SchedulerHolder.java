package unnamed;

public interface SchedulerHolder {
   /**
    * Interface fields are implicitly static and final, so this is set once when the interface is
    * initialized.
    */
   Scheduler defaultScheduler = createDefaultScheduler();

   static Scheduler createDefaultScheduler() {
      return DefaultSchedulers.DEFAULT;
   }
}
