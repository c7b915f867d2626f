/*
 * Combines the ScaleSource and Continuation3 contracts into one type without adding members.
 */
package unnamed;

public interface TextScaleConverter extends ScaleSource, Continuation3 {}
