/*
 * Coroutine job that is also the send and receive endpoint of one ChannelImpl. Every send and
 * receive call delegates to that channel. The job's lifecycle drives the channel: cancelling the
 * job cancels the channel with the cause, a failure closes it with the cause, and normal
 * completion closes it without one.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobWrapper extends CoroutineBase implements SendScope, ReceiveScope {
    public final ChannelImpl channel;

    public JobWrapper(Transformable context, ChannelImpl channel) {
        super(context, true);
        this.channel = channel;
    }

    @Override
    public final void cancelInternal(CancellationException exception) {
        // The channel is cancelled before the coroutine, so waiting senders and receivers see the
        // cause first.
        this.channel.closeOrCancel(exception, true);
        this.cancelCoroutine(exception);
    }

    @Override
    public final void cancel(CancellationException exception) {
        // Cancelling twice does nothing. A null cause is replaced with a JobCancelledException
        // that carries this job's cancellation message.
        if(!this.isCancelled()) {
            if(exception == null) {
                exception = new JobCancelledException(this.cancellationMessage(), (Throwable)null, this);
            }

            this.cancelInternal(exception);
        }
    }

    @Override
    public final Object receiveCatching(ResultContinuation continuation) {
        return ChannelImpl.receiveCatchingImpl(this.channel, continuation);
    }

    @Override
    public final ChannelIteratorImpl iterator() {
        return new ChannelIteratorImpl(this.channel);
    }

    @Override
    public final Object tryReceive() {
        return this.channel.tryReceive();
    }

    @Override
    public final Object receive(BaseContinuation continuation) {
        return ChannelImpl.receiveImpl(this.channel, continuation);
    }

    @Override
    public final Object send(Continuation2 continuation, Object element) {
        return this.channel.send(continuation, element);
    }

    @Override
    public final boolean close(Throwable cause) {
        return this.channel.closeOrCancel(cause, false);
    }

    @Override
    public final Object trySend(Object element) {
        return this.channel.trySend(element);
    }

    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // When closeOrCancel returns false and the failure was not otherwise handled, the cause
        // goes to the context's exception handler so it is reported.
        if(!this.channel.closeOrCancel(cause, false) && !handled) {
            Comparators.handleException(this.context, cause);
        }

    }

    @Override
    public final void onCompleted(Object value) {
        // Normal completion closes the channel with a null cause, so receivers finish after
        // draining the elements already sent.
        this.channel.close(null);
    }
}
