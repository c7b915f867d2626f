/*
 * Forwards platform component callbacks and window focus changes to an rr0 owner. Both memory
 * callbacks do the same work at every trim level: they clear owner.f.a, then call c() on owner.g.a
 * while holding owner.g's monitor. Focus changes are stored into owner.s.a.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.view.ViewTreeObserver;

public final class MemoryTrimCallbacks implements ComponentCallbacks2, ViewTreeObserver.OnWindowFocusChangeListener {

    public final rr0 owner;

    public MemoryTrimCallbacks(rr0 owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        owner.d(newConfig);
    }

    @Override
    public final void onLowMemory() {
        final rr0 owner = this.owner;
        owner.f.a.clear();
        final lq4 l = owner.g;
        synchronized (l) {
            l.a.c();
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        final rr0 owner = this.owner;
        owner.f.a.clear();
        final lq4 l = owner.g;
        synchronized (l) {
            l.a.c();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        owner.s.a.setValue(hasWindowFocus);
    }

}
