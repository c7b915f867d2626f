/*
 * Performs one of four actions on an ActionModeOwner, picked by the type given at construction:
 * run a supplier on the host view's handler thread, invalidate the action mode, invalidate its
 * content rectangle, or dispatch the owner's callbacks. The first three return the shared
 * UnitValue, and the last returns a new ActionModeTask.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;

public final class ActionModeInvalidator implements Invokable {
   /**
    * Selects the branch in invoke; 0, 1 and 2 have their own cases and any other value takes the
    * default branch.
    */
   public final int type;
   public final ActionModeOwner view2;

   public ActionModeInvalidator(ActionModeOwner view2, int type) {
      this.type = type;
      this.view2 = view2;
   }

   @Override
   public final Object invoke(Object arg) {
      int type = this.type;
      UnitValue unit = UnitValue.INSTANCE;
      ActionModeOwner view2 = this.view2;
      switch(type) {
      case 0: {
         Supplier2 action = (Supplier2)arg;
         View view = view2.hostView;
         Handler handler = view.getHandler();
         // A null handler gives a null looper, so a view with no handler takes the posting branch,
         // where the second null check drops the action without running it; only a thread that
         // also has no looper sees null on both sides and runs it inline.
         if ((handler != null ? handler.getLooper() : null) == Looper.myLooper()) {
            action.get();
         } else {
            Handler postHandler = view.getHandler();
            if (postHandler != null) {
               postHandler.post(new RunnableTask(action, 2));
            }
         }

         return unit;
      }
      case 1: {
         ActionMode actionMode = view2.actionMode;
         if (actionMode != null) {
            actionMode.invalidate();
         }

         return unit;
      }
      case 2: {
         ActionMode actionMode = view2.actionMode;
         if (actionMode != null) {
            actionMode.invalidateContentRect();
         }

         return unit;
      }
      default: {
         ActionModeEvent event = (ActionModeEvent)arg;
         view2.callbacks.dispatch();
         return new ActionModeTask(3, view2);
      }
      }
   }
}
