/*
 * Forwards JSON writes to a delegate adapter that is assigned after construction, so a type with a
 * cyclic dependency can refer to this adapter before the real one exists.
 */
package unnamed;

import java.io.IOException;

public class DelegatingTypeAdapter extends TypeAdapterBase {
   /**
    * Null until assigned from outside; while it is null, write logs an error and writes nothing,
    * and getDelegate logs and returns null.
    */
   public Writer2 delegate = null;

   public DelegatingTypeAdapter() {
   }

   @Override
   public final void write(JsonOutput writer, Object typeToken) throws IOException {
      Writer2 current = this.delegate;
      if(current != null) {
         current.write(writer, typeToken);
         return;
      }
      Logger3.error("Adapter for type with cyclic dependency has been used before dependency has been resolved");
   }

   @Override
   public final Writer2 getDelegate() {
      if(this.delegate == null) {
         Logger3.error("Adapter for type with cyclic dependency has been used before dependency has been resolved");
      }

      return this.delegate;
   }
}
