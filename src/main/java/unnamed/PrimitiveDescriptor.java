/*
 * Element descriptor for a primitive type, identified by a type name and a PrimitiveType
 * reference. It reports zero elements, and every element accessor throws IllegalStateException
 * through throwNoElements, so callers must check getElementCount before indexing.
 */
package unnamed;

import java.util.List;

public final class PrimitiveDescriptor implements ElementDescriptor {
   public final String typeName;
   public final PrimitiveType typeRef;

   public PrimitiveDescriptor(String typeName, PrimitiveType typeRef) {
      // getClass acts as a null check that throws NullPointerException for a null typeRef.
      // typeName is not checked here, though equals and hashCode later dereference it.
      typeRef.getClass();
      this.typeName = typeName;
      this.typeRef = typeRef;
   }

   @Override
   public final String getTypeName() {
      return this.typeName;
   }

   @Override
   public final int indexOf(String name) {
      // The name is null-checked before the no-elements failure, so a null name produces
      // NullPointerException instead.
      name.getClass();
      this.throwNoElements();
      // Never reached, because throwNoElements always throws; the statement only satisfies the
      // return type.
      throw null;
   }

   @Override
   public final int getElementCount() {
      return 0;
   }

   @Override
   public final RouteBuilder getTypeRef() {
      return this.typeRef;
   }

   @Override
   public final boolean equals(Object other) {
      if(this != other) {
         if(other instanceof PrimitiveDescriptor) {
            PrimitiveDescriptor descriptor = (PrimitiveDescriptor)other;
            String otherName = descriptor.typeName;
            if(this.typeName.equals(otherName) && Objects2.areEqual(this.typeRef, descriptor.typeRef)) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final String getElementName(int index) {
      this.throwNoElements();
      throw null;
   }

   @Override
   public final List getElements(int index) {
      this.throwNoElements();
      throw null;
   }

   @Override
   public final int hashCode() {
      int nameHash = this.typeName.hashCode();
      int typeHash = this.typeRef.hashCode();
      // Combines the hashes as typeHash * 31 + nameHash, using the same two fields that equals
      // compares.
      return typeHash * 31 + nameHash;
   }

   @Override
   public final ElementDescriptor getElement(int index) {
      this.throwNoElements();
      throw null;
   }

   @Override
   public final boolean hasElement(int index) {
      this.throwNoElements();
      throw null;
   }

   public final void throwNoElements() {
      StringBuilder builder = new StringBuilder("Primitive descriptor ");
      throw new IllegalStateException(StringConcat.concat(builder, this.typeName, " does not have elements"));
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("PrimitiveDescriptor(");
      return HashCombiner.appendWithSuffix(builder, this.typeName, ')');
   }
}
