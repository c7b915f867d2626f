/*
 * Runnable that loads the emoji registry inside a named systrace section, and only when the
 * registry is configured.
 */
package unnamed;

import android.os.Trace;

public final class EmojiInitTask implements Runnable {
    @Override
    public final void run() {
        try {
            int level = TraceState.level;
            Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (EmojiRegistry.isConfigured()) {
                EmojiRegistry.get().load();
            }
        } catch (Throwable th) {
            int level = TraceState.level;
            Trace.endSection();
            throw th;
        }
        Trace.endSection();
    }
}
