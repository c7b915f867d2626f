/*
 * Property descriptor whose getter comes from a lazily evaluated GetterLambda with code 14;
 * getGetter and getGetterImpl both return that same value cast to ValueGetter.
 */
package unnamed;

public class LazyPropertyDescriptor extends PropertyReferenceBase {
   public final d83 lazyGetter;

   public LazyPropertyDescriptor(tz2 module, NameInfo name, xy2 panel) {
      super(module, name, panel);
      GetterLambda initializer = new GetterLambda(14, this);
      lazyGetter = CommonHelpers.lazy(kb3.PUBLICATION, initializer);
   }

   @Override
   public r61 withPlatform(xy2 newSource) {
      // Routes through copyWith, so a subclass that overrides copyWith also changes what
      // withPlatform returns.
      return this.copyWith(newSource);
   }

   public LazyPropertyDescriptor copyWith(xy2 newSource) {
      return new LazyPropertyDescriptor(this.module, this.getNameInfo(), newSource);
   }

   @Override
   public final PropertyGetter getGetter() {
      return (ValueGetter) this.lazyGetter.getValue();
   }

   @Override
   public final AccessorImpl getGetterImpl() {
      return (ValueGetter) this.lazyGetter.getValue();
   }
}
