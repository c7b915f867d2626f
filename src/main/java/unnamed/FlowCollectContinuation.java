/*
 * Holds the suspension state of a flow collect call. On resume it stores the result, sets the top
 * bit of label and re-enters collect with this continuation, which carries the saved fields.
 */
package unnamed;

import java.io.Serializable;

public final class FlowCollectContinuation extends BaseContinuation {

   public final FlowSource flow;
   public FlowCollector2 savedState;
   public Serializable savedValue;
   public int savedIndex;
   public Object result;
   public int label;

   public FlowCollectContinuation(FlowSource flow, Continuation2 completion) {
      super(completion);
      this.flow = flow;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.label |= Integer.MIN_VALUE;
      return flow.collect(null, this);
   }
}
