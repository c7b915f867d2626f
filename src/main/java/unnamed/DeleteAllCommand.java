/*
 * Command that clears the sink's writer, then writes an empty string over the range from 0 to the
 * end position that clear returned; every instance equals every other.
 */
package unnamed;

public final class DeleteAllCommand implements Callback2 {

   @Override
   public final void onEvent(EventSink sink) {
      // The sink's writer must be a CodedWriter, or this cast throws a ClassCastException.
      CodedWriter writer = (CodedWriter) sink.writer;
      int end = writer.clear();
      sink.write("", 0, end);
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof DeleteAllCommand;
   }

   @Override
   public final int hashCode() {
      // The hash comes from the class object alone, which keeps it consistent with an equals that
      // treats all instances alike.
      return Formatter.TYPE_SYSTEM.classOf(DeleteAllCommand.class).hashCode();
   }

   @Override
   public final String toString() {
      return "DeleteAllCommand()";
   }
}
