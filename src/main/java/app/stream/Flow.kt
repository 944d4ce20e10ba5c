/*
 * The downstream side of a channel flow: the collector that receives what the producer sends.
 */
package app.stream

import app.channel.ProducerCoroutine
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

typealias Flow<T> = FlowCollector<T>

/** Emits every value of the producer's channel to [collector]; [consume] cancels the channel at the end. */
@Suppress("UNCHECKED_CAST")
suspend fun collectToChannel(collector: Flow<*>, producer: ProducerCoroutine<*>, consume: Boolean) {
    val downstream = collector as FlowCollector<Any?>
    val channel = producer.buffer as ReceiveChannel<Any?>
    if (consume) downstream.emitAll(channel) else for (value in channel) downstream.emit(value)
}
