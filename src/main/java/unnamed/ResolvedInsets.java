/*
 * Tracks one insets type's current insets and visibility in observable state and exposes the four
 * edges as measurement values. update copies both from a WindowInsetsCompat; equality and hashing
 * use only the type, so two instances with the same type and different names are equal.
 */
package unnamed;

public final class ResolvedInsets implements IntrinsicMeasurable2 {
   public final int type;
   public final String name;
   public final ObservableState insetsState;
   public final ObservableState visibleState;

   public ResolvedInsets(int type, String name) {
      this.type = type;
      this.name = name;
      // Starts at Insets2.EMPTY and visible true until update runs.
      insetsState = MiscUtils2.observable(Insets2.EMPTY);
      visibleState = MiscUtils2.observable(Boolean.TRUE);
   }

   @Override
   public final int getTop(Options2 density) {
      return getInsets().top;
   }

   @Override
   public final int getRight(Options2 density, Environment2 layoutDirection) {
      return getInsets().right;
   }

   @Override
   public final int getBottom(Options2 density) {
      return getInsets().bottom;
   }

   @Override
   public final int getLeft(Options2 density, Environment2 layoutDirection) {
      return getInsets().left;
   }

   public final Insets2 getInsets() {
      return (Insets2) insetsState.getValue();
   }

   @Override
   public final boolean equals(Object o) {
      if (this != o) {
         if (o instanceof ResolvedInsets) {
            int otherType = ((ResolvedInsets) o).type;
            if (this.type == otherType) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   public final void setVisible(boolean visible) {
      visibleState.setValue(visible);
   }

   public final void update(WindowInsetsCompat insetsCompat, int typeMask) {
      int type = this.type;
      // A zero mask updates every type
      if (typeMask != 0 && (typeMask & type) == 0) {
         // Example: type 2 with mask 3 goes on to update, while mask 4 returns here.
         return;
      }
      Insets2 insets = insetsCompat.impl.getInsets(type);
      insetsState.setValue(insets);
      setVisible(insetsCompat.impl.isVisible(type));
   }

   @Override
   public final int hashCode() {
      return type;
   }

   @Override
   public final String toString() {
      // Formats as name(left, top, right, bottom), reading the insets state once per edge.
      return StringBuilders.appendAndClose(new StringBuilder().append(name).append('(').append(getInsets().left).append(", ").append(getInsets().top).append(", ")
            .append(getInsets().right).append(", "), getInsets().bottom, ')');
   }
}
