/*
 * Keeps a list of strings whose entries stay in whatever form they were added or last converted
 * to: String, ByteStringImpl or raw bytes. get decodes an entry to String and may store the
 * decoded form back, while getByteString goes the other way and always stores its result, so
 * repeated reads in one form avoid repeated conversion. asUnmodifiableList exposes the raw
 * entries, and asByteStringList wraps this list in a ByteStringListView.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class ByteStringList extends AbstractList implements RandomAccess, StringListView {
   /**
    * A single instance is built in the static block over an empty list.
    */
   public static final ByteStringListView EMPTY;
   /**
    * Each entry is a String, a ByteStringImpl or a byte[]; get, remove and set decode all three,
    * and one entry's form can change when it is read.
    */
   public final ArrayList items;

   static {
      ByteStringList empty = new ByteStringList();
      EMPTY = new ByteStringListView(empty);
   }

   /**
    * Presizes to the source's size, then copies through addAll, which takes the source's raw
    * entries without decoding them.
    */
   public ByteStringList(StringListView from) {
      this.items = new ArrayList<>(from.size());
      this.addAll(from);
   }

   @Override
   public final List asUnmodifiableList() {
      return Collections.unmodifiableList(this.items);
   }

   @Override
   public final void add(int index, Object element) {
      String s = (String) element;
      this.items.add(index, s);
      // Structural changes bump modCount so that AbstractList iterators fail fast; set below does
      // not, because it keeps the size.
      ++this.modCount;
   }

   @Override
   public final boolean addAll(int index, Collection c) {
      // A StringListView contributes its unmodifiable view of raw entries, so byte-backed entries
      // are copied as they are instead of being decoded through get.
      Collection b = c instanceof StringListView ? ((StringListView) c).asUnmodifiableList() : c;
      boolean result = this.items.addAll(index, b);
      // modCount rises even when nothing was added.
      ++this.modCount;
      return result;
   }

   @Override
   public final void clear() {
      this.items.clear();
      ++this.modCount;
   }

   @Override
   public final Object get(int index) {
      ArrayList items = this.items;
      Object obj = items.get(index);
      if (obj instanceof String) {
         return (String) obj;
      }
      if (obj instanceof ByteStringImpl) {
         ByteStringImpl bs = (ByteStringImpl) obj;
         String str = bs.toStringValue();
         // The String is cached only when the ByteStringImpl allows it; otherwise the next get
         // converts again.
         if (bs.shouldCache()) {
            items.set(index, str);
         }
         return str;
      }
      byte[] bytes = (byte[]) obj;
      byte[] empty = Internal.EMPTY_BYTE_ARRAY;
      String s;
      try {
         s = new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         Log3.error("UTF-8 not supported?", e);
         return null;
      }
      // cache the decoded string only when the bytes are valid UTF-8
      if (WireFormat.checkUtf8(bytes, 0, bytes.length) == 0) {
         items.set(index, s);
      }
      return s;
   }

   @Override
   public final ByteStringImpl getByteString(int index) {
      ArrayList items = this.items;
      Object obj = items.get(index);
      ByteStringImpl bs;
      if (obj instanceof ByteStringImpl) {
         bs = (ByteStringImpl) obj;
      } else if (obj instanceof String) {
         String s = (String) obj;
         try {
            bs = new ByteArrayString(s.getBytes("UTF-8"));
         } catch (UnsupportedEncodingException e) {
            Log3.error("UTF-8 not supported?", e);
            return null;
         }
      } else {
         // Raw bytes are copied before wrapping, so the stored ByteArrayString does not share the
         // array that was in the list.
         byte[] source = (byte[]) obj;
         int length = source.length;
         byte[] bytes = new byte[length];
         System.arraycopy(source, 0, bytes, 0, length);
         bs = new ByteArrayString(bytes);
      }
      // Stores the converted form back so later calls return the same object; an entry that was
      // already a ByteStringImpl is left as it is.
      if (bs != obj) {
         items.set(index, bs);
      }
      return bs;
   }

   @Override
   public final ByteStringListView asByteStringList() {
      return new ByteStringListView(this);
   }

   @Override
   public final void addByteString(ByteArrayString value) {
      this.items.add(value);
      ++this.modCount;
   }

   @Override
   public final Object remove(int index) {
      // Returns the removed entry as a String, decoding it the way get does but without caching
      // anything.
      Object obj = this.items.remove(index);
      ++this.modCount;
      if (obj instanceof String) {
         return (String) obj;
      }
      if (obj instanceof ByteStringImpl) {
         return ((ByteStringImpl) obj).toStringValue();
      }
      byte[] bytes = (byte[]) obj;
      byte[] empty = Internal.EMPTY_BYTE_ARRAY;
      try {
         return new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         Log3.error("UTF-8 not supported?", e);
         return null;
      }
   }

   @Override
   public final Object set(int index, Object element) {
      String s = (String) element;
      Object previous = this.items.set(index, s);
      if (previous instanceof String) {
         return (String) previous;
      }
      if (previous instanceof ByteStringImpl) {
         return ((ByteStringImpl) previous).toStringValue();
      }
      byte[] bytes = (byte[]) previous;
      byte[] empty = Internal.EMPTY_BYTE_ARRAY;
      try {
         return new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         Log3.error("UTF-8 not supported?", e);
         return null;
      }
   }

   @Override
   public final int size() {
      return this.items.size();
   }

   public ByteStringList() {
      this.items = new ArrayList<>();
   }

   @Override
   public final boolean addAll(Collection elements) {
      return this.addAll(this.items.size(), elements);
   }
}
