/*
 * Adapts a popup view to a one-argument callback, with mode picking one of three actions. Every
 * path returns UnitValue.INSTANCE.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class PopupCallback extends AbstractIntConstant implements Invokable {

  public final int mode;
  public final PopupView popup;

  @Override
  public final Object invoke(Object arg) {
    int sign = this.mode;
    return switch (sign) {
      // The argument must be a DataHolder. Its parent, not the holder itself, is passed on to the
      // popup.
      case 0: {
        DataHolder status = ((DataHolder) arg).getParent();
        this.popup.updateParent(status);
        yield UnitValue.INSTANCE;
      }
      // The packed long of the incoming size is re-wrapped in a new PopupSize before it is
      // applied. The popup is refreshed afterwards so the new size shows.
      case 1: {
        long size = ((PopupSize) arg).packed;
        this.popup.setPopupContentSize_fhxjrPA(new PopupSize(size));
        this.popup.refresh();
        yield UnitValue.INSTANCE;
      }
      default: {
        Supplier2 updateAction = (Supplier2) arg;
        Handler h = this.popup.getHandler();
        // Runs the action immediately when the popup's handler uses this thread's looper. With no
        // handler, the check compares null with myLooper(), so the action runs inline only on a
        // thread without a looper, and otherwise is dropped.
        if ((h != null ? h.getLooper() : null) == Looper.myLooper()) {
          updateAction.run();
        }
        else {
          h = this.popup.getHandler();
          if (h != null) {
            h.post(new RunnableTask(updateAction, 3));
          }
        }
        yield UnitValue.INSTANCE;
      }
    };
  }

  public PopupCallback(PopupView popup, int mode) {
    super(1);
    this.mode = mode;
    this.popup = popup;
  }
}
