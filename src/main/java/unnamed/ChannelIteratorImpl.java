/*
 * Iterator over a segmented channel, split into a suspending hasNext2 and a plain next. hasNext2
 * claims receive cells by atomically incrementing the channel counter, finds each cell's segment,
 * and stores the element it gets (or the CLOSED marker) in state. next hands that value out and
 * resets state to NOT_SET. When no cell holds an element yet, hasNext2 parks a resumable in
 * continuation and passes this object as the waiter, so accept can forward the cell to it. Calls
 * must alternate: next without a prior hasNext2 fails.
 */
package unnamed;

public final class ChannelIteratorImpl implements Acceptor {
   public final ChannelCore channel;
   /**
    * Holds NOT_SET before hasNext2 runs, then either the element found or CLOSED once the channel
    * was seen closed.
    */
   public Object state;
   /**
    * The resumable of a suspended hasNext2; cleared once an element or a close has been delivered
    * to it.
    */
   public Resumable continuation;

   public ChannelIteratorImpl(ChannelCore channel) {
      this.channel = channel;
      this.state = ChannelConstants.NOT_SET;
   }

   /**
    * Returns a Boolean directly when an answer is at hand, otherwise whatever the resumable
    * reports as its result.
    */
   public final Object hasNext2(BaseContinuation origin) {
      try {
         Object current = this.state;
         boolean result = true;
         // An element already fetched but not yet taken by next makes this return true without
         // claiming another cell.
         if (current == ChannelConstants.NOT_SET || current == ChannelConstants.CLOSED) {
            ChannelCore channel = this.channel;
            Segment segment = (Segment)ChannelCore.SEGMENT_UPDATER.get(channel);

            while (true) {
               // Checked before every claim: a closed channel ends iteration, returning false or
               // rethrowing the close cause.
               if (channel.isClosed()) {
                  this.state = ChannelConstants.CLOSED;
                  Throwable cause = channel.getCloseCause();
                  if (cause != null) {
                     throw cause;
                  }

                  result = false;
                  break;
               }

               // Each pass takes a fresh counter value, so a retry never reuses the cell just
               // tried.
               long counter = ChannelCore.COUNTER_UPDATER.getAndIncrement(channel);
               long segmentSize = ChannelConstants.SEGMENT_SIZE;
               // The counter splits into segment id and index; with a segment size of 32, for
               // example, counter 70 maps to segment 2, index 6.
               long id = counter / segmentSize;
               int index = (int)(counter % segmentSize);
               Segment cellSegment;
               if (segment.id != id) {
                  cellSegment = channel.findSegment(id, segment);
                  // With no segment found, the loop moves on and claims the next counter.
                  if (cellSegment == null) {
                     continue;
                  }
               } else {
                  cellSegment = segment;
               }

               Object cell = channel.updateCell(cellSegment, index, counter, null);
               if (cell == ChannelConstants.RESUMED) {
                  Logger3.fail("unreachable");
                  return null;
               }

               // This cell yields nothing usable: its segment is released when the counter lies
               // below the buffer end, and the loop retries.
               if (cell == ChannelConstants.RESUMING) {
                  if (counter < channel.getBufferEnd()) {
                     cellSegment.release();
                  }

                  // The next lookup starts from the most recent segment instead of the first
                  // snapshot.
                  segment = cellSegment;
                  continue;
               }

               if (cell == ChannelConstants.FAILED) {
                  // no element is ready: suspend until one arrives or the channel closes
                  Resumable waiter = Navigation.createResumable(ContinuationUtil.intercepted(origin));

                  suspended: {
                     try {
                        // continuation is set before updateCell gets this as the waiter, so an
                        // accept made during that call already finds the resumable.
                        this.continuation = waiter;
                        Object retried = channel.updateCell(cellSegment, index, counter, this);
                        // RESUMED here means the cell was filled for this waiter, and accept
                        // forwards it to the resumable.
                        if (retried == ChannelConstants.RESUMED) {
                           this.accept(cellSegment, index);
                        } else {
                           if (retried == ChannelConstants.RESUMING) {
                              if (counter < channel.getBufferEnd()) {
                                 cellSegment.release();
                              }

                              // A new cell must be claimed; this inner loop repeats the outer one,
                              // but always registers this as waiter and completes the resumable
                              // instead of returning.
                              Segment retrySegment = (Segment)ChannelCore.SEGMENT_UPDATER.get(channel);

                              while (true) {
                                 if (channel.isClosed()) {
                                    Resumable pending = this.continuation;
                                    pending.getClass();
                                    this.continuation = null;
                                    this.state = ChannelConstants.CLOSED;
                                    Throwable cause = channel.getCloseCause();
                                    // A close without a cause resumes the waiter with false; with
                                    // a cause, the waiter receives it wrapped as an exception.
                                    if (cause == null) {
                                       pending.resumeWith(Boolean.FALSE);
                                       break suspended;
                                    }

                                    pending.resumeWith(new ExceptionWrapper(cause));
                                    break suspended;
                                 }

                                 long retryCounter = ChannelCore.COUNTER_UPDATER.getAndIncrement(channel);
                                 long retrySize = ChannelConstants.SEGMENT_SIZE;
                                 long retryId = retryCounter / retrySize;
                                 int retryIndex = (int)(retryCounter % retrySize);
                                 if (retrySegment.id != retryId) {
                                    Segment found = channel.findSegment(retryId, retrySegment);
                                    if (found == null) {
                                       continue;
                                    }

                                    retrySegment = found;
                                 }

                                 Object retryCell = channel.updateCell(retrySegment, retryIndex, retryCounter, this);
                                 if (retryCell == ChannelConstants.RESUMED) {
                                    this.accept(retrySegment, retryIndex);
                                    break suspended;
                                 }

                                 if (retryCell == ChannelConstants.RESUMING) {
                                    if (retryCounter < channel.getBufferEnd()) {
                                       retrySegment.release();
                                    }
                                    continue;
                                 }

                                 // A FAILED result while a waiter was passed is reported as an
                                 // illegal state.
                                 if (retryCell == ChannelConstants.FAILED) {
                                    throw new IllegalStateException("unexpected");
                                 }

                                 // Any other result is the element itself: release the segment,
                                 // keep the element for next and drop the waiter.
                                 retrySegment.release();
                                 this.state = retryCell;
                                 this.continuation = null;
                                 break;
                              }
                           } else {
                              cellSegment.release();
                              this.state = retried;
                              this.continuation = null;
                           }

                           // Reached only once state holds an element; the close and RESUMED paths
                           // leave through break suspended and skip it.
                           waiter.resume(Boolean.TRUE, null);
                        }
                     } catch (Throwable e) {
                        // A failure cancels the waiter before propagating, so it is not left
                        // pending.
                        waiter.cancel();
                        throw e;
                     }
                  }

                  return waiter.getResult();
               }

               // A direct element: release the segment and keep the element in state for next.
               cellSegment.release();
               this.state = cell;
               break;
            }
         }

         return result;
      } catch (Throwable thrown) {
         // Checked throwables such as the close cause escape undeclared through sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Forwards a cell delivery to the waiting resumable; does nothing when no hasNext2 is
    * suspended.
    */
   @Override
   public final void accept(SegmentBase segment, int index) {
      Resumable waiter = this.continuation;
      if (waiter != null) {
         waiter.accept(segment, index);
      }
   }

   /**
    * Returns the element stored by hasNext2 and resets state, so each element is handed out once;
    * a stored CLOSED throws the channel's receive exception.
    */
   public final Object next() {
      try {
         Object result = this.state;
         if (result != ChannelConstants.NOT_SET) {
            this.state = ChannelConstants.NOT_SET;
            if (result == ChannelConstants.CLOSED) {
               throw this.channel.getReceiveException();
            } else {
               return result;
            }
         } else {
            Logger3.fail("`hasNext()` has not been invoked");
            return null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
