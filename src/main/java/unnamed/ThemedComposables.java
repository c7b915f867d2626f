/*
 * Composable helpers for an Android UI: a context menu layer, an icon drawn from a theme
 * attribute, a popup window for a menu state, and a content-provider wrapper. Each function opens
 * a restart group, builds a dirty mask from its changed flags, and either runs its body or skips
 * it. On exit it attaches a restart object built from its arguments. Remembered values are rebuilt
 * only when the inputs they depend on report a change, or when nothing has been remembered yet.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ThemedComposables {

   /**
    * Window properties passed by stateContent to WindowHost.show; the same instance is reused on
    * every call.
    */
   public static final WindowProperties DEFAULT_PROPERTIES = new WindowProperties(true, SecurePolicy.Inherit, true);

   public static final void contextMenuLayer(Releasable2 $parentToken, MenuData $contextMenuData, Composer2 $composer, int $changed) {
      $composer.startRestartGroup(1904307118);
      // Bits 1-3 describe the token and bits 4-6 the menu data: 4 or 32 when the composer reports
      // a change, 2 or 16 when it does not. Both checks always run and are OR-ed with the caller's
      // bits.
      int $dirty = ($composer.changedInstance($parentToken) ? 4 : 2) | $changed | ($composer.changed($contextMenuData) ? 32 : 16);
      // Passes false only when the low bits read exactly 18, meaning both parameters reported as
      // unchanged and bit 0 is clear. Example: 2|16 = 18 allows skipping, while 4|16 = 20 does
      // not.
      if ($composer.shouldExecute($dirty & 1, ($dirty & 19) != 18)) {
         Context context;
         // The context is only consumed on API 28 and above
         if (Build.VERSION.SDK_INT >= 28) {
            // Both branches open and close a replaceable group with distinct keys, so the group
            // structure matches whichever branch ran.
            $composer.startReplaceableGroup(-1009482584);
            context = (Context) $composer.consume(AndroidLocals.LOCAL_CONTEXT);
            $composer.endReplaceableGroup(false);
         } else {
            $composer.startReplaceableGroup(-1009433480);
            $composer.endReplaceableGroup(false);
            context = null;
         }

         // The action is rebuilt when the menu data or the context changes, when the token bits
         // read 4, or when the EMPTY sentinel shows nothing is remembered yet.
         boolean invalid = $composer.changed($contextMenuData) | (($dirty & 14) == 4) | $composer.changed(context);
         Object remembered = $composer.rememberedValue();
         if (invalid || remembered == RememberSentinel.EMPTY) {
            remembered = new ContextMenuAction($contextMenuData, context, $parentToken, 4);
            $composer.updateRememberedValue(remembered);
         }

         ActionBar.render(null, null, (BaseTransitionScope) remembered, $composer, 0, 3);
      } else {
         $composer.skipToGroupEnd();
      }

      // A null scope means no restart object is attached; otherwise it receives one built from the
      // original changed flags and arguments.
      Disposable2 scope = $composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new RenderCallback($changed, 4, $parentToken, $contextMenuData);
      }
   }

   /**
    * Draws the image that a theme attribute points to, filling the available size with an optional
    * tint. The resource id is remembered per attribute and context, and a bitmap image is
    * remembered per resource string, id and theme.
    */
   public static final void resourceIcon(int attr, long tint, Composer2 $composer, int $changed) {
      $composer.startRestartGroup(-1240244237);
      int $dirty;
      // When the caller's bits 1-2 are clear, changedInt decides the attr bits (4 if changed, 2 if
      // not); otherwise the caller's bits are kept as given.
      if (($changed & 6) == 0) {
         $dirty = $changed | ($composer.changedInt(attr) ? 4 : 2);
      } else {
         $dirty = $changed;
      }

      if (($changed & 48) == 0) {
         $dirty |= $composer.changedLong(tint) ? 32 : 16;
      }

      Disposable2 scope;
      IconRestartLambda restart;
      if ($composer.shouldExecute($dirty & 1, ($dirty & 19) != 18)) {
         ProvidableLocal contextLocal = AndroidLocals.LOCAL_CONTEXT;
         Context context = (Context) $composer.consume(contextLocal);
         boolean invalid = (($dirty & 14) == 4) | $composer.changedInstance(context);
         Object rememberedId = $composer.rememberedValue();
         if (invalid || rememberedId == RememberSentinel.EMPTY) {
            // The styled array is recycled right after the id is read. The id, or -1 when the
            // attribute has no resource, stays remembered until attr or the context changes.
            TypedArray styled = context.obtainStyledAttributes(new int[]{attr});
            rememberedId = styled.getResourceId(0, -1);
            styled.recycle();
            $composer.updateRememberedValue(rememberedId);
         }

         int resourceId = ((Number) rememberedId).intValue();
         // The attribute does not resolve to a resource
         if (resourceId == -1) {
            // Even on this early return the restart group is closed and a restart object is
            // attached, which keeps group starts and ends balanced.
            scope = $composer.endRestartGroup();
            if (scope != null) {
               restart = new IconRestartLambda(attr, $changed, 1, tint);
               scope.updateScope = restart;
               return;
            }
            return;
         }

         Context themedContext = (Context) $composer.consume(contextLocal);
         Resources resources = (Resources) $composer.consume(AndroidLocals.LOCAL_RESOURCES);
         TypedValueCache valueCache = (TypedValueCache) $composer.consume(AndroidLocals.LOCAL_VALUE_CACHE);
         TypedValue value;
         // The TypedValue cache is shared, so lookup and insertion run under its monitor. On a
         // miss, the value is resolved with resolveRefs set to true and stored at the slot the map
         // assigns.
         synchronized (valueCache) {
            value = (TypedValue) valueCache.map.get(resourceId);
            if (value == null) {
               value = new TypedValue();
               resources.getValue(resourceId, value, true);
               IntKeyedMap map = valueCache.map;
               int slot = map.slotFor(resourceId);
               Object[] values = map.values;
               Object previous = values[slot];
               map.keys[slot] = resourceId;
               values[slot] = value;
            }
         }

         CharSequence string = value.string;
         TintFilter tintFilter = null;
         if (string != null && TextChecks.endsWith(string, ".xml")) {
            $composer.startReplaceableGroup(-1771798434);
            Resources.Theme theme = themedContext.getTheme();
            VectorCache vectorCache = (VectorCache) $composer.consume(AndroidLocals.LOCAL_VECTOR_CACHE);
            VectorCacheKey key = new VectorCacheKey(theme, resourceId);
            Reference reference = (WeakReference) vectorCache.entries.get(key);
            if (reference != null) {
               VectorCacheEntry entry = (VectorCacheEntry) reference.get();
            }
            resources.getXml(resourceId);
            throw null;
         }

         // A non-XML resource is loaded as a drawable and cast to BitmapDrawable. Any failure,
         // including a different drawable type, is wrapped in a ResourceLoadException together
         // with the resource string.
         $composer.startReplaceableGroup(-1771643000);
         Resources.Theme theme = themedContext.getTheme();
         boolean sourceChanged = $composer.changedInstance(string) | $composer.changedInt(resourceId);
         boolean themeChanged = $composer.changedInstance(theme) | sourceChanged;
         Object rememberedImage = $composer.rememberedValue();
         if (themeChanged || rememberedImage == RememberSentinel.EMPTY) {
            try {
               Drawable drawable = resources.getDrawable(resourceId, null);
               Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
               rememberedImage = new BitmapImage(bitmap);
            } catch (Exception e) {
               throw new ResourceLoadException("Error attempting to load resource: " + string, e);
            }
            $composer.updateRememberedValue(rememberedImage);
         }

         BitmapImage image = (BitmapImage) rememberedImage;
         ImagePainter painter = new ImagePainter(image);
         $composer.endReplaceableGroup(false);
         // Tint bits that read 32 rebuild the filter; otherwise the remembered filter is reused,
         // and it may be null.
         boolean tintChanged = ($dirty & 112) == 32;
         Object rememberedFilter = $composer.rememberedValue();
         if (tintChanged || rememberedFilter == RememberSentinel.EMPTY) {
            // 16L stands for an unspecified color, which draws without a tint
            if (tint != 16L) {
               tintFilter = new TintFilter(tint, 5);
            }
            $composer.updateRememberedValue(tintFilter);
            rememberedFilter = tintFilter;
         }

         TintFilter filter = (TintFilter) rememberedFilter;
         LayoutBox.render(PaintModifiers.paint(SizeModifiers.fillSize(ModifierChain.EMPTY), painter, filter), $composer, 0);
      } else {
         $composer.skipToGroupEnd();
      }

      scope = $composer.endRestartGroup();
      if (scope == null) {
         return;
      }
      restart = new IconRestartLambda(attr, $changed, 0, tint);
      scope.updateScope = restart;
   }

   /**
    * Shows a popup for a menu state. The window state is remembered per menu state and the dismiss
    * action per parent token.
    */
   public static final void stateContent(Releasable2 $parentToken, MenuState $menuState, Action0 $onDismiss, Composer2 $composer, int $changed) {
      $composer.startRestartGroup(-2040393164);
      int $dirty;
      if (($changed & 6) == 0) {
         // Bit 8 of the caller's mask selects changed over changedInstance for the token, and bit
         // 64 does the same for the menu state; either result maps to 4 or 2, or to 32 or 16.
         $dirty = ((($changed & 8) == 0 ? $composer.changedInstance($parentToken) : $composer.changed($parentToken)) ? 4 : 2) | $changed;
      } else {
         $dirty = $changed;
      }

      if (($changed & 48) == 0) {
         $dirty |= (($changed & 64) == 0 ? $composer.changedInstance($menuState) : $composer.changed($menuState)) ? 32 : 16;
      }

      if (($changed & 384) == 0) {
         $dirty |= $composer.changed($onDismiss) ? 256 : 128;
      }

      // Three parameters give the mask 147 and the skip value 146, which is 2 + 16 + 128, meaning
      // all three reported as unchanged.
      if ($composer.shouldExecute($dirty & 1, ($dirty & 147) != 146)) {
         // Rebuilt when the menu-state bits read 32, or when bit 64 is set and changedInstance
         // sees a new instance; the wrapped callback captures the menu state and the dismiss
         // action.
         boolean stateChanged = ($dirty & 112) == 32 || ($dirty & 64) != 0 && $composer.changedInstance($menuState);
         Object rememberedState = $composer.rememberedValue();
         RememberMarker empty = RememberSentinel.EMPTY;
         if (stateChanged || rememberedState == empty) {
            rememberedState = new WindowState(new LambdaAdapter(19, new StateCallbackLambda(7, $menuState, $onDismiss)));
            $composer.updateRememberedValue(rememberedState);
         }

         WindowState windowState = (WindowState) rememberedState;
         boolean tokenChanged = ($dirty & 14) == 4 || ($dirty & 8) != 0 && $composer.changed($parentToken);
         Object rememberedDismiss = $composer.rememberedValue();
         if (tokenChanged || rememberedDismiss == empty) {
            rememberedDismiss = new TokenLambda(10, $parentToken);
            $composer.updateRememberedValue(rememberedDismiss);
         }

         Action0 dismiss = (Action0) rememberedDismiss;
         ComposableBlock content = ComposableBlocks.create(1315155414, new RenderCallback(3, $menuState, $parentToken), $composer);
         WindowHost.show(windowState, dismiss, DEFAULT_PROPERTIES, content, $composer, 3456, 0);
      } else {
         $composer.skipToGroupEnd();
      }

      Disposable2 scope = $composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new ContentRestartLambda($parentToken, $menuState, $onDismiss, $changed, 7);
      }
   }

   public static final void provideContent(ComposerLambda content, ComposableBlock composable, Composer2 $composer, int $changed) {
      $composer.startRestartGroup(1392105195);
      int $dirty;
      if (($changed & 6) == 0) {
         $dirty = ($composer.changedInstance(content) ? 4 : 2) | $changed;
      } else {
         $dirty = $changed;
      }

      if (($changed & 48) == 0) {
         $dirty |= $composer.changed(composable) ? 32 : 16;
      }

      if ($composer.shouldExecute($dirty & 1, ($dirty & 19) != 18)) {
         // Keeps the content bits 1-3, shifts the composable bits 4-6 up by six into bits 10-12
         // (mask 7168), and ORs in 432. Example: dirty 36 becomes 2048 | 4 | 432 = 2484.
         LocalProviders.provide(content, Placeholders.DEFAULT, composable, $composer, $dirty << 6 & 7168 | ($dirty & 14 | 432));
      } else {
         $composer.skipToGroupEnd();
      }

      Disposable2 scope = $composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope = new ProvidedContentLambda(content, composable, $changed, 2);
      }
   }
}
