/*
 * Static pass-throughs to Android's content-capture session, Insets and Activity lifecycle
 * registration, each forwarding its arguments unchanged to one platform call and returning its
 * result. Callers first get a session from a view, then use it to create autofill ids and virtual
 * structures and to report views appearing, disappearing or changing text.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

public abstract class ContentCaptureCompat {
   public static ContentCaptureSession getContentCaptureSession(View view) {
      return view.getContentCaptureSession();
   }

   /**
    * virtualId names a virtual child beneath the given parent id, so the same parent with
    * different virtualIds yields distinct ids.
    */
   public static AutofillId newAutofillId(ContentCaptureSession session, AutofillId id, long virtualId) {
      return session.newAutofillId(id, virtualId);
   }

   public static ViewStructure newVirtualViewStructure(ContentCaptureSession session, AutofillId id, long virtualId) {
      return session.newVirtualViewStructure(id, virtualId);
   }

   public static void notifyViewAppeared(ContentCaptureSession session, ViewStructure structure) {
      session.notifyViewAppeared(structure);
   }

   public static void notifyViewDisappeared(ContentCaptureSession session, AutofillId id) {
      session.notifyViewDisappeared(id);
   }

   public static void notifyViewTextChanged(ContentCaptureSession session, AutofillId id, String text) {
      session.notifyViewTextChanged(id, text);
   }

   /**
    * Reports several virtual children of one parent as gone in a single call instead of one
    * notifyViewDisappeared per child.
    */
   public static void notifyViewsDisappeared(ContentCaptureSession session, AutofillId id, long[] virtualIds) {
      session.notifyViewsDisappeared(id, virtualIds);
   }

   public static Insets insetsOf(int left, int top, int right, int bottom) {
      return Insets.of(left, top, right, bottom);
   }

   /**
    * Because this compiles, LifecycleDispatcher.LifecycleCallbacks is usable as the platform's
    * activity lifecycle callbacks type, and the activity keeps the registration until it is
    * unregistered.
    */
   public static final void registerLifecycleCallbacks(final Activity activity, final LifecycleDispatcher.LifecycleCallbacks callbacks) {
      activity.registerActivityLifecycleCallbacks(callbacks);
   }
}
