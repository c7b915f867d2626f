/*
 * Declares three named coroutine labels, for an HTTP pipeline, its writer and a request handler,
 * plus a static getter for the writer label.
 */
package unnamed;

public abstract class HttpPipelines {
    public static final CoroutineLabel pipeline = new CoroutineLabel("http-pipeline");
    public static final CoroutineLabel pipelineWriter = new CoroutineLabel("http-pipeline-writer");
    public static final CoroutineLabel requestHandler = new CoroutineLabel("request-handler");

    public static final CoroutineLabel getPipelineWriter() {
        return pipelineWriter;
    }
}
