/*
 * Maps an inner-class simple name to a ClassWrapper by resolving the owner's full name plus "$"
 * plus that name in the root processor. If the class exists, is not already an inner class and
 * addIfAbsent is false, it is attached to the owner as an inner class. A missing class is created
 * and attached.
 */
package unnamed;

import java.util.function.Function;

public final class ClassLookupFunction implements Function {
   public final boolean addIfAbsent;
   public final ClassContext owner;

   public ClassLookupFunction(ClassContext owner, boolean addIfAbsent) {
      this.owner = owner;
      this.addIfAbsent = addIfAbsent;
   }

   @Override
   public final Object apply(Object input) {
      String innerName = (String)input;
      ClassContext owner = this.owner;
      // For owner a.B and input C this yields the name a.B$C.
      String fullName = JsonResponses.concat(owner.classInfo.getFullName(), "$", innerName);
      ResourceProcessor root = owner.root;
      ClassInfo classInfo = ClassInfo.fromType(root, ClassNameRef.fromName(fullName));
      ClassContext existing = root.resolveClass(classInfo);
      boolean addIfAbsent = this.addIfAbsent;
      if(existing != null) {
         // The existing class is re-typed as inner, pointed at this owner and registered with it,
         // so later lookups see the nesting.
         if(!addIfAbsent && !existing.isInner()) {
            ClassInfo existingInfo = existing.classInfo;
            existingInfo.getClass();
            existingInfo.update(root, existingInfo.type, true);
            existingInfo.outerClass = owner.classInfo;
            owner.addInnerClass(existing);
         }

         ClassWrapper wrapper = new ClassWrapper(existing);
         existing.children.forEach(new ClassWrapperConsumer(wrapper, 1));
         return wrapper;
      } else {
         ClassContext created = ClassContext.create(root, classInfo, 25);
         owner.addInnerClass(created);
         if(addIfAbsent) {
            created.addComment("Added by JADX");
         }

         return new ClassWrapper(created);
      }
   }
}
