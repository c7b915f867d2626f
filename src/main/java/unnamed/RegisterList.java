/*
 * A list of registers stored as two children: a count slot (header) and an element list. refresh
 * keeps the count equal to the list size. Registers are created lazily by token type. Placeholder
 * NullNode entries stand for empty slots, and a slot's register is replaced when a different type
 * is asked for. Equality, hashing and copying all go element by element through getRegister.
 */
package unnamed;

import java.util.Iterator;

public final class RegisterList extends ListBase implements Countable, Iterable {
   /**
    * Installed as the element creator for every instance in the constructor.
    */
   public static final KindDispatcher EMPTY_REG = new KindDispatcher(13);
   public static final Register[] EMPTY_ARRAY = new Register[0];
   public final AbstractKey header = new AbstractKey(false);
   public final BaseListAdapter elements = new BaseListAdapter(null);
   public final RegisterKey key;

   /**
    * Child 0 must be the header and child 1 the element list, because readFrom reads the count
    * before the elements. The key is built last, so it sees a fully wired list.
    */
   public RegisterList() {
      super(2);
      this.elements.setCreator(EMPTY_REG);
      this.setChild(0, this.header);
      this.setChild(1, this.elements);
      this.key = new RegisterKey(this);
   }

   @Override
   public final ItemKind getKind() {
      return ItemKind.REGISTER_LIST;
   }

   /**
    * The parent refresh runs first. The header is then overwritten with the actual element count,
    * so a stale count is never kept.
    */
   @Override
   public final void refresh() {
      super.refresh();
      int size = this.elements.items.size();
      this.header.setValue(size);
   }

   @Override
   public final ItemParent getKey() {
      return this.key;
   }

   public final Register getRegister(int offset) {
      return (Register)this.elements.getItem(offset);
   }

   // Reuses the register at the index when it already has the requested type.
   public final Register getOrCreateRegister(TokenType tokenType, int index) {
      BaseListAdapter list = this.elements;
      // Grows the list so the index is valid. For example, index 3 needs a size of at least 4.
      list.ensureSize(index + 1);
      Register register = (Register)list.getItem(index);
      // A missing entry and the shared NullNode placeholder are both treated as empty slots.
      if (register != null && register != NullNode.INSTANCE) {
         if (register.getTokenType() == tokenType) {
            return register;
         } else {
            // An existing register of a different type is discarded and replaced, not converted.
            register = (Register)tokenType.creator.newInstance();
            this.elements.setItem(index, register);
            return register;
         }
      } else {
         register = (Register)tokenType.creator.newInstance();
         this.elements.setItem(index, register);
         return register;
      }
   }

   @Override
   public final Iterator iterator() {
      return this.elements.items.iterator();
   }

   @Override
   public final int hashCode() {
      int size = this.elements.items.size();
      int hash = 1;

      for(int i = 0; i < size; ++i) {
         hash = hash * 31 + this.getRegister(i).hashCode();
      }

      return hash;
   }

   @Override
   public final boolean equals(Object other) {
      // Requires the exact class, so a subclass instance is never equal. Registers are then
      // compared pairwise with ToolkitUtils.areEqual, and a size mismatch fails immediately.
      if (this != other) {
         if (other != null) {
            Class otherClass = other.getClass();
            if (RegisterList.class == otherClass) {
               RegisterList otherList = (RegisterList)other;
               int size = this.elements.items.size();
               if (size == otherList.elements.items.size()) {
                  for(int i = 0; i < size; ++i) {
                     if (!ToolkitUtils.areEqual(this.getRegister(i), otherList.getRegister(i))) {
                        return false;
                     }
                  }

                  return true;
               }
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final void copyFrom(ListBase source) {
      this.copyFrom((RegisterList)source);
   }

   @Override
   public final void copyFromKey(ItemParent source) {
      this.copyFrom((RegisterList)((RegisterKey)source).owner);
   }

   /**
    * Existing registers of matching type are reused and overwritten in place. Any entries beyond
    * the source's size are left as they were.
    */
   public final void copyFrom(RegisterList source) {
      int size = source.elements.items.size();
      this.elements.ensureCapacity(size);

      for(int i = 0; i < size; ++i) {
         Register register = source.getRegister(i);
         this.getOrCreateRegister(register.getTokenType(), i).copyValueFrom(register);
      }

   }

   @Override
   public final void readFrom(ReadContext context) {
      IntValueSlot countSlot = this.header;
      countSlot.readFrom(context);
      int count = countSlot.value;
      BaseListAdapter list = this.elements;
      list.ensureCapacity(count);

      for(int i = 0; i < count; ++i) {
         CompositeNode node = TokenType.readItem(context);
         list.addItem(node);
         node.readFrom(context);
      }

   }

   @Override
   public final String toString() {
      // For example, two registers r1 and r2 print as "[r1, r2]", and an empty list prints as
      // "[]".
      StringBuilder builder = new StringBuilder("[");
      boolean started = false;

      Object item;
      for(Iterator iterator = this.iterator(); iterator.hasNext(); builder.append(item)) {
         if (started) {
            builder.append(", ");
         }

         item = iterator.next();
         started = true;
      }

      return builder.append(']').toString();
   }

   /**
    * Sets the header count before changing the list. Zero clears the list, a smaller size
    * truncates it, and a larger size pads the end with NullNode placeholders. For example, going
    * from 2 to 5 adds 3 placeholders.
    */
   public final void resize(int size) {
      if (size >= 0) {
         this.header.setValue(size);
         BaseListAdapter list = this.elements;
         if (size != 0) {
            int currentSize = list.items.size();
            if (size <= currentSize) {
               if (size < currentSize) {
                  list.truncate(size);
               }

               return;
            }

            NullNode placeholder = NullNode.INSTANCE;
            int missing = size - currentSize;
            list.ensureCapacity(missing);

            for(int i = 0; i < missing; ++i) {
               list.addItem(placeholder);
            }

            return;
         }

         list.items.clearItems();
         return;
      }

      // A negative size reaches this failure without touching the header or the list.
      Failures.fail(FormatterUtil.concat(size, "Invalid size: "));
   }
}
