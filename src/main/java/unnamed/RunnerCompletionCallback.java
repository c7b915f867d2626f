/*
 * Binder callback stub that receives progress and completion events from a Blutter runner for one
 * RunnerTask. Each event is ignored unless its taskId equals the task's id and that id is still a
 * key in the registry's active-task map, so events for other or removed tasks change nothing. A
 * progress event becomes a "running" status update carrying the message. A completion event either
 * validates the result or fails the task with an error code and message.
 */
package unnamed;

import com.welverex.mcp.blutter.IBlutterRunnerCallback;

import java.util.concurrent.ConcurrentHashMap;

public final class RunnerCompletionCallback extends IBlutterRunnerCallback.Stub {
    public final RunnerTask task;
    public final RunnerRegistry registry;

    public RunnerCompletionCallback(RunnerTask task, RunnerRegistry registry) {
        this.task = task;
        this.registry = registry;
    }

    @Override
    public void onProgress(String taskId, String message, int percent) {
        if (taskId.equals(task.id)) {
            if (((ConcurrentHashMap) registry.activeTasks).containsKey(task.id)) {
                RunnerService.updateStatus((RunnerService) registry.service, task.id, "running", message, null, null, 24);
            }
        }
    }

    @Override
    public void onCompleted(String taskId, int exitCode, String errorCode, String errorMessage, long durationMs, String stdout) {
        if (taskId.equals(task.id)) {
            if (((ConcurrentHashMap) registry.activeTasks).containsKey(task.id)) {
                RunnerTask runnerTask = task;
                // Success needs both exit code 0 and a blank errorCode; a zero exit that still
                // carries an error code takes the failure path below.
                if (exitCode == 0 && StringUtils.isBlank(errorCode)) {
                    Object result;
                    // A validation exception is caught as a ResultFailure instead of escaping the
                    // binder call, then recovered by exceptionOrNull. A failure whose message is
                    // null falls back to a fixed text.
                    try {
                        RunnerTask.validateResult(runnerTask);
                        result = UnitValue.INSTANCE;
                    } catch (Throwable th) {
                        result = new ResultFailure(th);
                    }
                    Throwable failure = Results.exceptionOrNull(result);
                    if (failure != null) {
                        String message = failure.getMessage();
                        if (message == null) {
                            message = "Runner result is invalid";
                        }
                        RunnerTask.fail(runnerTask, "RUNNER_RESULT_INVALID", message, false);
                        return;
                    }
                    return;
                }
                // A blank error code defaults to RUNNER_FAILED, and a blank message is built from
                // the exit code. For example, exit code 3 with both fields blank fails the task
                // with RUNNER_FAILED and a message naming code 3.
                String str = StringUtils.isBlank(errorCode) ? "RUNNER_FAILED" : errorCode;
                if (StringUtils.isBlank(errorMessage)) {
                    errorMessage = HashUtil2.concat(exitCode, "Blutter runner exited with code ");
                }
                RunnerTask.fail(runnerTask, str, errorMessage, true);
            }
        }
    }
}
