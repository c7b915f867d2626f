/*
 * Wraps platform WindowInsets in an implementation chosen by the running SDK level and delegates
 * equality and hashing to it. toWindowInsetsCompat also attaches root insets, the root view, its
 * bounds and the system UI visibility when the source view is attached to a window. CONSUMED is
 * fixed once at class load by SDK level.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsCompat {
   public final InsetsValues impl;
   public static WindowInsetsCompat CONSUMED;

   public WindowInsetsCompat() {
      this.impl = new InsetsValues(this);
   }

   public WindowInsetsCompat(WindowInsets wi) {
      // Checks run from the newest level down so the first match wins; SDK 33, for example, gets
      // Impl31.
      if (Build.VERSION.SDK_INT >= 35) {
         this.impl = new Impl35(this, wi);
      } else if (Build.VERSION.SDK_INT >= 34) {
         this.impl = new Impl34(this, wi);
      } else if (Build.VERSION.SDK_INT >= 31) {
         this.impl = new Impl31(this, wi);
      } else if (Build.VERSION.SDK_INT >= 30) {
         this.impl = new Impl30(this, wi);
      } else if (Build.VERSION.SDK_INT >= 29) {
         this.impl = new Impl29(this, wi);
      } else if (Build.VERSION.SDK_INT >= 28) {
         this.impl = new Impl28(this, wi);
      } else {
         this.impl = new ImplBase(this, wi);
      }

   }

   public static Insets2 insetInsets(Insets2 insets, int l, int t, int r, int b) {
      // Each side is reduced and clamped at 0, so left 10 inset by 15 gives 0; when no side
      // changes, the same instance is returned instead of a new one.
      int nl = Math.max(0, insets.left - l);
      int nt = Math.max(0, insets.top - t);
      int nr = Math.max(0, insets.right - r);
      int nb = Math.max(0, insets.bottom - b);
      return nl == insets.left && nt == insets.top && nr == insets.right && nb == insets.bottom ? insets : Insets2.of(nl, nt, nr, nb);
   }

   public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
      // requireNonNull throws NullPointerException for null insets; a null or detached view gets
      // only the plain wrapper.
      WindowInsetsCompat result = new WindowInsetsCompat(Objects.requireNonNull(insets));
      if (view != null && view.isAttachedToWindow()) {
         // read for its side effect of initialising the view helper class
         int initToken = ViewHelperState.initToken;
         WindowInsetsCompat rootWindowInsets = ViewCompatHelper.fromView(view);
         result.impl.setRootWindowInsets(rootWindowInsets);
         View rootView = view.getRootView();
         result.impl.setRootView(rootView);
         result.impl.setRootViewBounds(rootView);
         // computeInsets is called only after root insets, root view and bounds have been stored.
         result.impl.computeInsets();
         result.impl.setSystemUiVisibility(view.getWindowSystemUiVisibility());
      }

      return result;
   }

   public final WindowInsets toWindowInsets() {
      // Gives null when the implementation is not an ImplWithInsets.
      return this.impl instanceof ImplWithInsets ? ((ImplWithInsets)this.impl).insets : null;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else {
         return obj instanceof WindowInsetsCompat ? Objects.equals(this.impl, ((WindowInsetsCompat)obj).impl) : false;
      }
   }

   @Override
   public final int hashCode() {
      return this.impl == null ? 0 : this.impl.hashCode();
   }

   static {
      // SDK 34 and later use Impl34.INSTANCE, 30 to 33 use Impl30.INSTANCE, and older levels use
      // InsetsValues.EMPTY.
      if (Build.VERSION.SDK_INT >= 34) {
         CONSUMED = Impl34.INSTANCE;
      } else if (Build.VERSION.SDK_INT >= 30) {
         CONSUMED = Impl30.INSTANCE;
      } else {
         CONSUMED = InsetsValues.EMPTY;
      }

   }
}
