/*
 * Reflection view of a property's getter: annotations, parameters, return type, equality and hash
 * all come from getProperty(), while the descriptor and name come from its info. The caller is
 * held in lazyCaller, built from a CallerInitializer bound to this getter.
 */
package unnamed;

import java.util.List;

public abstract class PropertyGetter extends CallableBase implements PropertyAccessor {
  public final LazyValue lazyCaller;

  public PropertyGetter() {
    // The initializer receives this, so it must not rely on subclass fields before getCaller is
    // first used.
    this.lazyCaller =
        RouteBuilder.lazy(InitMode.PUBLICATION,
                                  new CallerInitializer(3,
                                                        this));
  }

  @Override
  public final List getAnnotations() { return getProperty().getAnnotations(); }

  @Override
  public final boolean equals(Object obj) {
    // Two getters are equal when their properties are equal, matching hashCode, which also uses
    // only the property.
    return (obj instanceof PropertyGetter) &&
           Objects2.areEqual(getProperty(),
                     ((PropertyGetter)obj).getProperty());
  }

  @Override
  public final ReflectedCallable getCaller() {
    return (ReflectedCallable)this.lazyCaller.getValue();
  }

  @Override
  public final PropertyDescriptorNode getPropertyDescriptor() {
    return getProperty().info.descriptor;
  }

  @Override
  public final List getParameters() {
    return getProperty().getParameters();
  }

  @Override
  public final KotlinClassifier getReturnType() {
    return getProperty().getReturnType();
  }

  @Override
  public final int hashCode() { return getProperty().hashCode(); }

  @Override
  public final String toString() { return "getter of " + getProperty(); }

  @Override
  public final String getName() {
    // Builds the synthetic getter name, for example a property named count gives <get-count>.
    return TextJoiner.appendLast(new StringBuilder("<get-"), getProperty().info.name, '>');
  }
}
