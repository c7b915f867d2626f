/*
 * Registers one back-invoked callback with a dispatcher at a fixed priority while enabled, and
 * unregisters it when disabled. The registered flag makes sure each registration is matched by
 * exactly one unregistration.
 */
package unnamed;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class BackCallbackRegistration extends BackCallbackHandle {
    public final OnBackInvokedDispatcher dispatcher;
    public final int priority;
    public final OnBackInvokedCallback callback;
    public boolean registered;

    public BackCallbackRegistration(OnBackInvokedDispatcher dispatcher, int priority) {
        this.dispatcher = dispatcher;
        this.priority = priority;
        OnBackInvokedCallback callback;
        // SDK level 33 gets LegacyBackCallback; every other level, including later ones, gets
        // ProgressBackCallback.
        if(Build.VERSION.SDK_INT == 33) {
            callback = new LegacyBackCallback(1, this);
        }  else {
            callback = new ProgressBackCallback(this);
        }
        this.callback = callback;
    }

    @Override  // unnamed.BackCallbackHandle
    public final void setEnabled(boolean enabled) {
        OnBackInvokedCallback callback = this.callback;
        if(enabled && !this.registered) {
            this.dispatcher.registerOnBackInvokedCallback(this.priority, callback);
            this.registered = true;
            return;
        }
        // Enabling while already registered, or disabling while not registered, changes nothing.
        if(enabled || !this.registered) {
            return;
        }
        this.dispatcher.unregisterOnBackInvokedCallback(callback);
        this.registered = false;
    }
}
