/*
 * Immutable field description that answers FieldLike queries. Modifiers, annotations and the
 * source element come back as stored, and owner, name and type are read through the declaration's
 * nested references on each call.
 */
package unnamed;

import java.util.Set;

public final class FieldDescriptor extends BaseField implements FieldLike {
   public final FieldDeclaration declaration;
   public final int modifiers;
   public final Flag sourceElement;
   public final AnnotationSet annotationSet;
   public final Set modifierSet;

   public FieldDescriptor(FieldDeclaration fieldId, int accessFlags, Flag sourceElement,
      AnnotationSet annotationSet, Set modifierSet) {
      this.declaration = fieldId;
      this.modifiers = accessFlags;
      this.sourceElement = sourceElement;
      this.annotationSet = annotationSet;
      this.modifierSet = modifierSet;
   }

   @Override
   public final int getModifierFlags() {
      return this.modifiers;
   }

   /**
    * Each of these getters dereferences links inside the declaration, so a null link throws when
    * the getter is called, not in the constructor.
    */
   @Override
   public final String getOwnerName() {
      return this.declaration.owner.owner.name;
   }

   @Override
   public final Set getAnnotations() {
      return this.annotationSet;
   }

   @Override
   public final String getName() {
      return this.declaration.signature.name;
   }

   @Override
   public final String getType() {
      // The type name comes from the owner of the type reference, not from the signature.
      return this.declaration.typeRef.owner.name;
   }

   @Override
   public final Set getModifierSet() {
      return this.modifierSet;
   }

   @Override
   public final SourceElement getSourceElement() {
      return this.sourceElement;
   }
}
