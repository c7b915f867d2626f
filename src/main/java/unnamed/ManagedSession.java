/*
 * Holds a session's encoder, buffer, settings and prefix and suffix text. Closing it releases the
 * buffer first and then finishes the encoder.
 */
package unnamed;

import java.io.Closeable;

public final class ManagedSession implements Closeable {
    public final SessionEncoder encoder;
    public final ContextHolder2 buffer;
    public final SessionSettings settings;
    public final CharSequence prefix;
    public final CharSequence suffix;

    public ManagedSession(SessionSettings settings, CharSequence charSequence, CharSequence charSequence2, SessionEncoder encoder, ContextHolder2 buffer) {
        // settings, both text values and buffer are null-checked through getClass; encoder is not
        // checked.
        settings.getClass();
        charSequence.getClass();
        charSequence2.getClass();
        buffer.getClass();
        this.encoder = encoder;
        this.buffer = buffer;
        this.settings = settings;
        this.prefix = charSequence;
        this.suffix = charSequence2;
    }

    @Override
    public final void close() {
        this.buffer.release();
        this.encoder.finish();
    }
}
