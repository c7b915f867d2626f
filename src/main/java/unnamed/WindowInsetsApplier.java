/*
 * Watches the window insets a view receives and animates changes between the previous and the new
 * insets. When no earlier insets are known, the view is not laid out yet, or nothing changed per
 * type, it only records the insets. Otherwise it builds an animation, sends the start event, and
 * connects update, end and pre-draw listeners that carry the animation along. Every path hands the
 * insets to the view's own onApplyWindowInsets when the listener tag is unset, and otherwise
 * returns them unchanged.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import com.velvolor.app.R;

import java.util.Objects;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {

  /**
   * The insets each change is compared against. The constructor seeds them from the root insets,
   * and they stay null if those are unavailable.
   */
  public WindowInsetsCompat lastInsets;
  public final InsetsHolder holder;

  @Override
  public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    // Before the first layout there is no on-screen state to animate from, so the insets are only
    // recorded.
    if (!v.isLaidOut()) {
      this.lastInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
      if (v.getTag(R.id.tag_on_apply_window_listener) == null) {
        return v.onApplyWindowInsets(insets);
      }
      return insets;
    }
    WindowInsetsCompat targetInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
    InsetsValues newInsets = targetInsets.mImpl;
    WindowInsetsCompat previousInsets = this.lastInsets;
    // If the constructor found no root insets, they are fetched again now that the view may be
    // attached.
    if (previousInsets == null) {
      // the value is not used; only the field read takes place
      int sentinel = ViewCompatConstants.sentinel;
      previousInsets = ViewCompatHelper.getRootWindowInsets(v);
      this.lastInsets = previousInsets;
    }
    // With still nothing to compare against, the new insets become the baseline and no animation
    // runs.
    if (previousInsets == null) {
      this.lastInsets = targetInsets;
      if (v.getTag(R.id.tag_on_apply_window_listener) == null) {
        return v.onApplyWindowInsets(insets);
      }
      return insets;
    }
    // Skips insets that an attached animation callback already holds. This path leaves lastInsets
    // as it was.
    InsetsHolder holder = InsetsAnimationHelper.getCallback(v);
    if (holder != null && Objects.equals((WindowInsetsCompat) holder.insets, targetInsets)) {
      if (v.getTag(R.id.tag_on_apply_window_listener) == null) {
        return v.onApplyWindowInsets(insets);
      }
      return insets;
    }
    // Single-element arrays serve as mutable accumulators for the type bits.
    int[] typesToHide = new int[1];
    int[] typesToShow = new int[1];
    // Visits the ten type bits from 1 to 512, doubling each time.
    for (int i = 1; i <= 512; i <<= 1) {
      Insets2 newVisibleInsets = newInsets.getInsets(i);
      WindowInsetsCompat prev = previousInsets;
      boolean newVisible = false;
      Insets2 oldVisibleInsets = prev.mImpl.getInsets(i);
      // Set if any side of this type grew.
      if (newVisibleInsets.left > oldVisibleInsets.left
          || newVisibleInsets.top > oldVisibleInsets.top
          || newVisibleInsets.right > oldVisibleInsets.right
          || newVisibleInsets.bottom > oldVisibleInsets.bottom) {
        newVisible = true;
      }
      boolean newHidden = false;
      // Set if any side of this type shrank.
      if (newVisibleInsets.left >= oldVisibleInsets.left
          && newVisibleInsets.top >= oldVisibleInsets.top
          && newVisibleInsets.right >= oldVisibleInsets.right
          && newVisibleInsets.bottom >= oldVisibleInsets.bottom) {}
      else {
        newHidden = true;
      }
      // Only types that purely grew or purely shrank are classified. Grown types go into
      // typesToHide and shrunk ones into typesToShow, while mixed changes are ignored. Example:
      // bit 8 with bottom going from 0 to 800 is added to typesToHide.
      if (newVisible != newHidden) {
        if (newVisible) typesToHide[0] |= i;
        else typesToShow[0] |= i;
      }
    }
    int hideTypes = typesToHide[0];
    int showTypes = typesToShow[0];
    int changeTypes = hideTypes | showTypes;
    // Only unchanged types were found, so the new insets are recorded and nothing is animated.
    if (changeTypes == 0) {
      this.lastInsets = targetInsets;
      if (v.getTag(R.id.tag_on_apply_window_listener) == null) {
        return v.onApplyWindowInsets(insets);
      }
      return insets;
    }
    // Equals previousInsets at this point, since lastInsets was filled above when it was null.
    WindowInsetsCompat prevInsets = this.lastInsets;
    Interpolator interpolator;
    // Bit 8 takes priority in choosing the interpolator, whether it grew or shrank. The bits in
    // 0x207 (1, 2, 4 and 512) come next, and any other bits alone leave it null.
    if ((hideTypes & 8) != 0) {
      interpolator = InsetsAnimationHelper.pathInterpolator;
    }
    else if ((showTypes & 8) != 0) {
      interpolator = InsetsAnimationHelper.linearInterpolator;
    }
    else if ((hideTypes & 0x207) != 0) {
      interpolator = InsetsAnimationHelper.decelerateInterpolator;
    }
    else if ((showTypes & 0x207) != 0) {
      interpolator = InsetsAnimationHelper.accelerateInterpolator;
    }
    else interpolator = null;
    long time;
    // The animation lasts 160 ms when bit 8 changed, and 250 ms otherwise.
    if ((changeTypes & 8) != 0) {
      time = 160;
    }
    else {
      time = 250;
    }
    InterpolatorCompat animation = new InterpolatorCompat(changeTypes, interpolator, time);
    // The animation starts at fraction 0, and the animator's duration is taken from the animation.
    animation.impl.setFraction(0.0f);
    ValueAnimator floatAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
    long duration = animation.impl.getDurationMillis();
    ValueAnimator animator = floatAnimator.setDuration(duration);
    Insets2 newStartInsets = newInsets.getInsets(changeTypes);
    Insets2 prevStartInsets = prevInsets.mImpl.getInsets(changeTypes);
    // The bounds are the per-side minimum and maximum of the two insets across all changed types.
    // For example, a bottom of 0 before and 800 after gives bounds 0 and 800.
    Insets2 startInsets = Insets2.of(
        Math.min(newStartInsets.left, prevStartInsets.left),
        Math.min(newStartInsets.top, prevStartInsets.top),
        Math.min(newStartInsets.right, prevStartInsets.right),
        Math.min(newStartInsets.bottom, prevStartInsets.bottom)
    );
    Insets2 newEndInsets = Insets2.of(
        Math.max(newStartInsets.left, prevStartInsets.left),
        Math.max(newStartInsets.top, prevStartInsets.top),
        Math.max(newStartInsets.right, prevStartInsets.right),
        Math.max(newStartInsets.bottom, prevStartInsets.bottom)
    );
    TaggedPair bounds = new TaggedPair(21, startInsets, newEndInsets);
    // The start event is sent before any update listener is connected, so receivers see the start
    // before any progress.
    InsetsAnimationHelper.dispatchStart(v, animation, targetInsets, false);
    AnimationUpdateListener animationUpdateListener = new AnimationUpdateListener(animation, targetInsets, prevInsets, changeTypes, v);
    animator.addUpdateListener(animationUpdateListener);
    AnimationEndListener listener = new AnimationEndListener(animation, v);
    animator.addListener(listener);
    InsetsAnimationController controller = new InsetsAnimationController(v, animation, bounds, animator);
    // The controller is handed to a listener on both the pre-draw pass and the attach-state
    // changes. This method does not call start on the animator.
    AttachPreDrawListener attachPreDrawListener = new AttachPreDrawListener(v, controller);
    ViewTreeObserver vto = v.getViewTreeObserver();
    vto.addOnPreDrawListener(attachPreDrawListener);
    v.addOnAttachStateChangeListener(attachPreDrawListener);
    // Recorded after setup so the next call compares against these insets.
    this.lastInsets = targetInsets;
    if (v.getTag(R.id.tag_on_apply_window_listener) == null) {
      return v.onApplyWindowInsets(insets);
    }
    return insets;
  }

  /**
   * Seeds lastInsets with a copy of the current root insets, made by a builder chosen by SDK
   * level. For example, API 33 uses BaseWrapper2. Without root insets it starts as null, and the
   * first applied insets fill it later.
   */
  public WindowInsetsApplier(final View v, InsetsHolder insetsHolder) {
    super();
    this.holder = insetsHolder;
    // the value is not used; only the field read takes place
    int sentinel = ViewCompatConstants.sentinel;
    WindowInsetsCompat rootWindowInsets = ViewCompatHelper.getRootWindowInsets(v);
    WindowInsetsCompat initialInsets;
    if (rootWindowInsets != null) {
      int sdk = Build.VERSION.SDK_INT;
      initialInsets = (sdk >= 36 ? new InsetsImplApi36(rootWindowInsets) :
                      sdk >= 35 ? new InsetsImplApi35(rootWindowInsets) :
                      sdk >= 34 ? new InsetsImplApi34(rootWindowInsets) :
                      sdk >= 31 ? new BaseWrapper2(rootWindowInsets) :
                      sdk >= 30 ? new AbstractRecordBase(rootWindowInsets) :
                      sdk >= 29 ? new InsetsImplApi29(rootWindowInsets) :
                      new InsetsImplBase(rootWindowInsets)).build();
    }
    else {
      initialInsets = null;
    }
    this.lastInsets = initialInsets;
  }
}
