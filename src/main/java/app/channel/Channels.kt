/*
 * The channels and the producer coroutine that BufferedCollect builds, made from kotlinx's public
 * channel factory: BufferedChannel and ConflatedChannel pick the buffer, ProducerCoroutine is the
 * job whose body sends into it and which closes it when the body ends.
 */
package app.channel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel

object ChannelDefaults {
    const val DEFAULT_BUFFER = Channel.BUFFERED
}

fun BufferedChannel(capacity: Int): Channel<Any?> = Channel(capacity)

fun ConflatedChannel(capacity: Int, onBufferOverflow: BufferOverflow): Channel<Any?> =
    Channel(capacity, onBufferOverflow)

@OptIn(InternalCoroutinesApi::class)
class ProducerCoroutine<E>(parentContext: CoroutineContext, val buffer: Channel<E>) :
    AbstractCoroutine<Unit>(parentContext, true, true), ProducerScope<E>, SendChannel<E> by buffer {
    override val channel: SendChannel<E> get() = this

    override fun onCompleted(value: Unit) {
        buffer.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        buffer.close(cause)
    }
}
