/*
 * The job field must be set before any method that uses the job runs, because getJob fails through
 * throwUninitialized while the field is null. isRunning always reports true, getList returns null,
 * and toString shows the hex addresses of the node and its job.
 */
package unnamed;

/**
 * A node attached to a job; disposing it removes it from that job.
 */
public abstract class JobBoundTask extends ListNode implements Disposer, NodeState
{
	public JobImpl job;

	@Override
	public final void dispose()
	{
		JobImpl job = getJob();

		job.removeNode(this);
	}

	@Override
	public final boolean isRunning()
	{
		return true;
	}

	public Job2 getParent()
	{
		return getJob();
	}

	@Override
	public final StateList getList()
	{
		return null;
	}

	public abstract boolean isActive();

	@Override
	public final String toString()
	{
		return getClass().getSimpleName() + '@' + DebugStrings.hexAddress(this) +
				"[job@" + DebugStrings.hexAddress(getJob()) + "]";
	}

	public abstract void onFailure(Throwable th);

	public final JobImpl getJob()
	{
		JobImpl job = this.job;
		if (job != null)
			return job;
		Objects2.throwUninitialized("job");
		throw null;
	}
}
