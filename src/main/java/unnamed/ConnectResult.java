/*
 * Immutable value holding a scheduled plan, an optional follow-up plan and an optional throwable,
 * with equality, hashing and text output built from all three fields. The second constructor
 * always leaves the follow-up plan null and drops the throwable when bit 4 of its flag is set.
 */
package unnamed;

public final class ConnectResult {
    public final ScheduledNode plan;
    public final ScheduledNode nextPlan;
    public final Throwable throwable;

    public ConnectResult(ScheduledNode scheduledNode, ConnectPlan nextPlan, Throwable th) {
        this.plan = scheduledNode;
        this.nextPlan = nextPlan;
        this.throwable = th;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectResult)) {
            return false;
        }
        ConnectResult connectResult = (ConnectResult) obj;
        if (!Objects2.areEqual(this.plan, connectResult.plan)) {
            return false;
        }
        if (!Objects2.areEqual(this.nextPlan, connectResult.nextPlan)) {
            return false;
        }
        if (!Objects2.areEqual(this.throwable, connectResult.throwable)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The plan is dereferenced directly, so it must be non-null here, while a null nextPlan or
        // throwable each contributes 0 to the 31-based combination.
        int hashCode = this.plan.hashCode() * 31;
        ScheduledNode nextPlan = this.nextPlan;
        int i = 0;
        int hashCode2 = (hashCode + (nextPlan == null ? 0 : nextPlan.hashCode())) * 31;
        Throwable th = this.throwable;
        if (th != null) {
            i = th.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public final String toString() {
        return "ConnectResult(plan=" + this.plan + ", nextPlan=" + this.nextPlan + ", throwable=" + this.throwable + ')';
    }

    public ConnectResult(ScheduledNode scheduledNode, Throwable th, int i) {
        // Example: i = 4 gives (4 & 4) != 0, so the throwable is discarded; i = 0 keeps th as
        // passed.
        this(scheduledNode, (ConnectPlan) null, (i & 4) != 0 ? null : th);
    }
}
