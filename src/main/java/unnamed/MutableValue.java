/*
 * sg5 extension adding a setValue method that accepts any Object.
 */
package unnamed;

public interface MutableValue extends sg5 {

void setValue(Object parent);

}
