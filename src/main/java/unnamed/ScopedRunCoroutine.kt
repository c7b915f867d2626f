/*
 * Registers a token pairing the owner with the caller's Job, waits on the registry latch, then
 * runs the body. Afterwards it clears the registry's current token if it still holds this token,
 * and completes the latch whether or not the body throws.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

object ScopedRunCoroutine {
    suspend fun <R> CoroutineScope.runScoped(
        owner: ScopeOwner,
        registry: Registry,
        body: suspend (Argument) -> R,
        param: Argument
    ): R {
        // The !! throws if the coroutine context carries no Job.
        val completable = coroutineContext[Job]!!
        val token = Token(owner, completable)
        registry.register(token)
        val latch = registry.latch
        latch.await()
        try {
            try {
                return body(param)
            } finally {
                // Clear the current token only while it is still this one
                val current = registry.currentToken
                // The compare-and-set is retried only while the slot still holds this token, so a
                // token set by another caller is left in place.
                while (!current.compareAndSet(token, null) && current.get() === token) {
                }
            }
        } finally {
            latch.complete(null)
        }
    }
}
