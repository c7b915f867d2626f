/*
 * Hooks lifecycle reporting onto an Activity. injectReportFragment registers activity lifecycle
 * callbacks on API 29 and newer. On every API level it adds a LifecycleReportFragment under a
 * fixed tag, unless the activity's fragment manager already holds one. dispatchLifecycleEvent
 * passes an event to the CodeBody that an activity exposes through CodeProvider.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

public abstract class ReportFragmentInjector {
    public static void dispatchLifecycleEvent(final Activity activity, final Event event) {
        if (activity instanceof CodeProvider) {
            final CodeBody lifecycle = ((CodeProvider)activity).getCode();
            // getCode is already declared as CodeBody, so this instanceof check only filters out
            // null.
            if (lifecycle instanceof CodeBody) {
                lifecycle.handleEvent(event);
            }
        }
    }

    public static void injectReportFragment(final Activity activity) {

        // The callbacks are registered only on API 29 and newer; older versions rely on the
        // fragment alone.
        if (Build.VERSION.SDK_INT >= 29) {
            activity.registerActivityLifecycleCallbacks(new LifecycleReportFragment.LifecycleCallbacks());
        }

        final FragmentManager fragmentManager = activity.getFragmentManager();

        final Object fragmentByTag;
        // The tag lookup keeps repeated calls from adding a second fragment.
        if ((fragmentByTag = fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag")) == null) {
            fragmentManager.beginTransaction().add(new LifecycleReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // commit alone is asynchronous; executing pending transactions right away means a tag
            // lookup made immediately afterwards finds the fragment.
            fragmentManager.executePendingTransactions();
        }

    }
}
