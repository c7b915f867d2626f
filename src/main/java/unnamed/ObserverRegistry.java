/*
 * Groups observer methods by the event they react to and calls them on a target. The constructor
 * inverts the given observer-to-event map into byEvent, one list per event, in the map's iteration
 * order. dispatch takes such a list and invokes each method on the target with the number of
 * arguments the observer's a field gives.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObserverRegistry {
   public final HashMap observers;
   public final HashMap byEvent;

   public ObserverRegistry(HashMap observers) {
      this.observers = observers;
      this.byEvent = new HashMap<>();
      // Each observer appears in exactly one list, since the source map holds one event per
      // observer.
      for (Map.Entry entry : (Set<Map.Entry>) observers.entrySet()) {
         Event event = (Event) entry.getValue();
         List list = (List) this.byEvent.get(event);
         if (list == null) {
            list = new ArrayList<>();
            this.byEvent.put(event, list);
         }

         list.add((Observer) entry.getKey());
      }

   }

   public static void dispatch(List observers, CodeProvider owner, Event event, Object target) {
      // A null list, such as byEvent.get returns for an event with no observers, means there is
      // nothing to call.
      if (observers != null) {
         // Walks from the end, so the observer added last for an event is called first.
         for (int i = observers.size() - 1; i >= 0; --i) {
            Observer observer = (Observer) observers.get(i);
            Method method = observer.b;

            try {
               int argCount = observer.a;
               // Counts other than 0, 1 or 2 invoke nothing and move on to the next observer.
               switch (argCount) {
               case 0:
                  method.invoke(target, (Object[]) null);
                  break;
               case 1:
                  method.invoke(target, owner);
                  break;
               case 2:
                  method.invoke(target, owner, event);
                  break;
               }
            } catch (InvocationTargetException e) {
               // Both failures log and return, so observers still earlier in the list are not
               // called.
               Log3.q("Failed to call observer method", e.getCause());
               return;
            } catch (IllegalAccessException e) {
               Logger2.k(e);
               return;
            }
         }
      }

   }
}
