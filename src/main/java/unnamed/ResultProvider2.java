/*
 * A code provider that also exposes a target holder through getTarget.
 */
package unnamed;

public interface ResultProvider2 extends CodeProvider {
    Holder2 getTarget();
}
