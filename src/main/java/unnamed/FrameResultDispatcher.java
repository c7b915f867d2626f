/*
 * Runs frameAction with each frame's time in nanoseconds and hands the result to resultSink.
 */
package unnamed;

import android.view.Choreographer;

public final class FrameResultDispatcher implements Choreographer.FrameCallback {
    public final Resumable resultSink;
    public final Invokable frameAction;

    public FrameResultDispatcher(Resumable resultSink, FrameClock clock, Invokable frameAction) {
        super();
        this.resultSink = resultSink;
        this.frameAction = frameAction;
    }

    @Override  // android.view.Choreographer$FrameCallback
    public final void doFrame(long nanos) {
        Object result;
        Invokable action = this.frameAction;
        try {
            result = action.invoke(((long)nanos));
        }
        catch(Throwable error) {
            result = new ExceptionWrapper(error);
        }

        this.resultSink.resume(result);
    }
}
