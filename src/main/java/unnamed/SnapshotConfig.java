/*
 * Collects errors and warnings as Message objects and exposes them through the MessageBase
 * accessors. addError and addWarning wrap a message type and its arguments in a new Message and
 * append it, so the lists keep the order of reporting. hasErrors and hasWarnings only test whether
 * a list is empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class SnapshotConfig extends MessageBase {
   public final ArrayList warnings = new ArrayList<>();
   public final ArrayList errors = new ArrayList<>();
   public final java.util.HashMap itemIndex = new java.util.HashMap<>();
   public final java.util.HashMap extraIndex = new java.util.HashMap<>();
   public final ArrayList items = new ArrayList<>();
   public final ArrayList extraItems = new ArrayList<>();
   public final ArrayList ordered = new ArrayList<>();
   public Handler2 handler;
   public int maxPending;
   public int pendingCount;

   @Override
   public final boolean hasErrors() {
      return !this.errors.isEmpty();
   }

   @Override
   public final boolean hasWarnings() {
      return !this.warnings.isEmpty();
   }

   @Override
   public final java.util.ArrayList getErrors() {
      // Returns the live list, so a caller's changes show up in hasErrors; getWarnings behaves the
      // same way.
      return this.errors;
   }

   @Override
   public final java.util.ArrayList getWarnings() {
      return this.warnings;
   }

   public final void addError(MessageType errorType, Object... args) {
      Message message = new Message(errorType, args);
      this.errors.add(message);
   }

   public final void addWarning(MessageType warningType, Object... args) {
      Message message = new Message(warningType, args);
      this.warnings.add(message);
   }
}
