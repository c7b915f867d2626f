/*
 * Immutable value record of one section header's ten fields, with value-based equality. equals
 * compares every field in declaration order and stops at the first difference. hashCode folds the
 * same ten fields into a running hash with multiplier 31 through HashCombiner, so equal instances
 * hash alike. toString lists each field by name.
 */
package unnamed;

public final class RawSection {
   /**
    * An int like link and info; the remaining fields are longs, which decides how hashCode mixes
    * each one.
    */
   public final int nameOffset;
   public final long type;
   public final long flags;
   public final long addr;
   public final long offset;
   public final long size;
   public final int link;
   public final int info;
   public final long addralign;
   public final long entsize;

   public RawSection(int nameOffset, long type, long flags, long addr, long offset, long size, int link, int info, long addralign, long entsize) {
      this.nameOffset = nameOffset;
      this.type = type;
      this.flags = flags;
      this.addr = addr;
      this.offset = offset;
      this.size = size;
      this.link = link;
      this.info = info;
      this.addralign = addralign;
      this.entsize = entsize;
   }

   @Override
   public final String toString() {
      // Produces text such as RawSection(nameOffset=1, type=3, flags=0, …, entsize=0).
      StringBuilder builder = new StringBuilder("RawSection(nameOffset=");
      builder.append(this.nameOffset);
      builder.append(", type=");
      builder.append(this.type);
      builder.append(", flags=").append(this.flags).append(", addr=");
      builder.append(this.addr);
      builder.append(", offset=").append(this.offset).append(", size=");
      return builder.append(this.size).append(", link=").append(this.link).append(", info=").append(this.info).append(", addralign=")
            .append(this.addralign).append(", entsize=").append(this.entsize).append(")").toString();
   }

   @Override
   public final int hashCode() {
      // Seeds the hash with the first field times 31; for example, nameOffset 2 gives 62 before
      // type is mixed in.
      int result = Integer.hashCode(this.nameOffset) * 31;
      result = HashCombiner.a(result, 31, this.type);
      result = HashCombiner.a(result, 31, this.flags);
      result = HashCombiner.a(result, 31, this.addr);
      result = HashCombiner.a(result, 31, this.offset);
      result = HashCombiner.a(result, 31, this.size);
      // link and info are ints and go through mixInt, which takes the value before the running
      // hash.
      result = HashCombiner.mixInt(this.link, result, 31);
      result = HashCombiner.mixInt(this.info, result, 31);
      result = HashCombiner.a(result, 31, this.addralign);
      // The last field is added without a further multiply, which ends the chain.
      return Long.hashCode(this.entsize) + result;
   }

   @Override
   public final boolean equals(Object other) {
      // Identity returns early before the type test and the field comparisons.
      if (this == other) {
         return true;
      } else if (!(other instanceof RawSection)) {
         return false;
      } else {
         RawSection section = (RawSection)other;
         if (this.nameOffset != section.nameOffset) {
            return false;
         } else if (this.type != section.type) {
            return false;
         } else if (this.flags != section.flags) {
            return false;
         } else if (this.addr != section.addr) {
            return false;
         } else if (this.offset != section.offset) {
            return false;
         } else if (this.size != section.size) {
            return false;
         } else if (this.link != section.link) {
            return false;
         } else if (this.info != section.info) {
            return false;
         } else if (this.addralign != section.addralign) {
            return false;
         } else {
            return this.entsize == section.entsize;
         }
      }
   }
}
