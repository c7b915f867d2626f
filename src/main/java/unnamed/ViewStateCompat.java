/*
 * Returns a view's state description through View.getStateDescription.
 */
package unnamed;

import android.view.View;

public abstract class ViewStateCompat {
    public static CharSequence getStateDescription(View view) {
        return view.getStateDescription();
    }
}
