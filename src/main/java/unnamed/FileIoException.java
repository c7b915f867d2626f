/*
 * An IOException whose message can be built from a file, an optional target file and a reason, or
 * taken from a wrapped cause.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public class FileIoException extends IOException {
   public FileIoException(File file, File target, String reason) {
      // For example, files a and b with reason "exists" give "a -> b: exists". With a null target
      // the message is "a: exists".
      StringBuilder builder = new StringBuilder(file.toString());
      if (target != null) {
         builder.append(" -> " + target);
      }

      builder.append(": ".concat(reason));
      super(builder.toString());
   }

   public FileIoException(Throwable cause) {
      String message;
      // A null cause gives a null message instead of throwing.
      if (cause != null) {
         message = cause.getMessage();
      } else {
         message = null;
      }

      super(message, cause);
   }

   public FileIoException(String message) {
      super(message);
   }

   public FileIoException(String message, Throwable cause) {
      super(message, cause);
   }
}
