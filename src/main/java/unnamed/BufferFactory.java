/*
 * Supplies a new 8192-element buffer chosen by kind: kind 0 returns a bare byte array, kind 1 a
 * two-slot array holding Boolean.FALSE and a byte array, and any other kind the same pair holding
 * a char array.
 */
package unnamed;

import java.util.function.Supplier;

public final class BufferFactory implements Supplier {
   public final int kind;

   public BufferFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object get() {
      switch (this.kind) {
      case 0: {
         byte[] shared = BufferConstants.SHARED;
         return new byte[8192];
      }
      case 1: {
         Object[] pair = new Object[2];
         pair[0] = Boolean.FALSE;
         byte[] shared = BufferConstants.SHARED;
         pair[1] = new byte[8192];
         return pair;
      }
      default: {
         Object[] pair = new Object[2];
         pair[0] = Boolean.FALSE;
         byte[] shared = BufferConstants.SHARED;
         pair[1] = new char[8192];
         return pair;
      }
      }
   }
}
