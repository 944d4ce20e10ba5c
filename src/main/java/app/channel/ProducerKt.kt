/*
 * Holds a shared SupportDiagnostics instance and a helper that parks the producer's own coroutine
 * until its close callback fires, then runs cleanup.
 */
package app.channel

import app.player.RoutingPreferences
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine

@JvmField
val instance = RoutingPreferences()

/**
 * Suspends until the producer is closed, then runs [onClose].
 * Must be called from the producer's own coroutine.
 */
suspend fun produceAwaitClose(
    awaitClose: ProducerScope<*>,
    onClose: () -> Unit
) {
    check(coroutineContext[Job] === awaitClose) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            (awaitClose as ProducerCoroutine<*>).invokeOnClose {
                continuation.resume(Unit)
            }
        }
    } finally {
        // Runs on normal resume and also when the suspension is cancelled, so onClose fires on
        // both paths.
        onClose()
    }
}
