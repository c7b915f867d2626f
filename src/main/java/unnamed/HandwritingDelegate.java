/*
 * Forwards handwriting gesture calls to the inherited receiver when one is present. With no
 * receiver, both calls do nothing.
 */
package unnamed;

import android.os.CancellationSignal;
import android.view.inputmethod.HandwritingGesture;
import android.view.inputmethod.PreviewableHandwritingGesture;

import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

public final class HandwritingDelegate extends HandwritingBase {
    public HandwritingDelegate(HandwritingReceiver handwritingReceiver, HandwritingConfig handwritingConfig) {
        super(handwritingReceiver, handwritingConfig);
    }

    @Override
    public final void performHandwritingGesture(HandwritingGesture handwritingGesture, Executor executor, IntConsumer intConsumer) {
        HandwritingReceiver handwritingReceiver = this.receiver;
        if (handwritingReceiver != null) {
            handwritingReceiver.performHandwritingGesture(handwritingGesture, executor, intConsumer);
        }
    }

    @Override
    public final boolean previewHandwritingGesture(PreviewableHandwritingGesture previewableHandwritingGesture, CancellationSignal cancellationSignal) {
        HandwritingReceiver handwritingReceiver = this.receiver;
        if (handwritingReceiver != null) {
            return handwritingReceiver.previewHandwritingGesture(previewableHandwritingGesture, cancellationSignal);
        }
        return false;
    }
}
