/*
 * Describes the setter of a property, taking its name, visibility, parameters and identity from
 * getProperty(). ScreenFactory builds the extra parameters in mode 0 and the backing field in mode
 * 1, each lazily in PUBLICATION mode.
 */
package unnamed;

import java.util.List;

public abstract class SetterDescriptor extends PropertyAccessorBase implements CallableMember {
   public final LazyValue lazyParameters;
   public final LazyValue backingField;

   public SetterDescriptor() {
      ScreenFactory parametersFactory = new ScreenFactory(this, 0);
      LazyMode mode = LazyMode.PUBLICATION;
      this.lazyParameters = RouteBuilder.lazyValue(mode, parametersFactory);
      ScreenFactory fieldFactory = new ScreenFactory(this, 1);
      this.backingField = RouteBuilder.lazyValue(mode, fieldFactory);
   }

   @Override
   public final boolean equals(Object other) {
      // Two setters are equal when their properties are equal, which matches hashCode's use of the
      // property's hash.
      return other instanceof SetterDescriptor && Objects2.areEqual(this.getProperty(), ((SetterDescriptor)other).getProperty());
   }

   @Override
   public final ReflectedCallable getBackingField() {
      return (ReflectedCallable)this.backingField.getValue();
   }

   @Override
   public final List getContextParameters() {
      // The property's context parameters come first, then the lazily built list; getParameters
      // combines its lists in the same order.
      return CollectionUtils.plus(this.getProperty().getContextParameters(), this.lazyParameters.getValue());
   }

   @Override
   public final String getName() {
      // Produces "<set-" plus the property's name plus ">", e.g. "<set-title>" for a property
      // named title.
      return HashCombiner.appendWithSuffix(new StringBuilder("<set-"), this.getProperty().data.name, '>');
   }

   @Override
   public final List getParameters() {
      return CollectionUtils.plus(this.getProperty().getParameters(), this.lazyParameters.getValue());
   }

   @Override
   public final KotlinClassifier getReturnType() {
      return BuiltinTypes.UNIT;
   }

   @Override
   public final VisibilityKind getVisibility() {
      return this.getProperty().data.visibility;
   }

   @Override
   public final int hashCode() {
      return this.getProperty().hashCode();
   }

   @Override
   public final String toString() {
      return "setter of " + this.getProperty();
   }
}
