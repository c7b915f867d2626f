/*
 * Factory whose createNode picks an emitter by kind. Kind 0 gives a DefaultEmitter, and any other
 * kind gives an EmitterSequence holding a SimpleEmitter followed by a ValueEmitter built with null
 * and 0. The boolean goes to the base.
 */
package unnamed;

public final class SelectorFactory extends EmitterFactory {
      public final int kind;

      public SelectorFactory(int kind, boolean arg) {
         super(arg);
         this.kind = kind;
      }

      @Override
      public final Emitter2 createNode() {
         switch (kind) {
            case 0:
               return new DefaultEmitter();
            default:
               CompositeEmitter node = new EmitterSequence(2, false);
               SimpleEmitter first = new SimpleEmitter();
               ValueEmitter second = new ValueEmitter(null, 0);
               node.add(first);
               node.add(second);
               return node;
         }
      }
   }
