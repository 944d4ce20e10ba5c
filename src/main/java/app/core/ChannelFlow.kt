/*
 * A flow whose values are sent through a channel with the given context, capacity and overflow
 * policy; collectTo sends the source flow's values into the producer scope.
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

open class ChannelFlow<T>(
    private val source: Flow<T>,
    @JvmField val context: CoroutineContext,
    @JvmField val capacity: Int,
    @JvmField val onBufferOverflow: BufferOverflow,
) {
    @Suppress("UNCHECKED_CAST")
    open suspend fun collectTo(scope: ProducerScope<*>) {
        source.collect { (scope as ProducerScope<T>).send(it) }
    }
}
