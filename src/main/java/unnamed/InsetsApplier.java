/*
 * Single-method callback that maps a view and its window insets to the insets that result.
 */
package unnamed;

import android.view.View;

public interface InsetsApplier {
    public WindowInsetsCompat apply(View view, WindowInsetsCompat windowInsetsCompat);
}
