/*
 * Implementers override only the attach, detach or removal callbacks they need; the defaults do
 * nothing.
 */
package unnamed;

public interface ScopeListener extends ScopeObserver {
   default void onAttached(CodeProvider owner) {
   }

   default void onDetached(CodeProvider owner) {
   }

   default void onRemoved(CodeProvider owner) {
   }
}
