/*
 * Picks a channel type and size from a ChannelFlow's capacity and overflow policy, then starts a
 * producer coroutine on that channel that runs SourceCollect to fill it. The producer is finally
 * handed to collectToChannel together with the flow. Capacity is read as special codes: -3 and -2
 * both mean the default buffer, -1 means a one-slot channel that drops its oldest element, 0 and
 * Int.MAX_VALUE are handled separately, and any other value is used as the size.
 */
package app.flow

import kotlinx.coroutines.channels.BufferOverflow
import app.channel.BufferedChannel
import app.channel.ChannelDefaults
import app.channel.ConflatedChannel
import app.channel.ProducerCoroutine
import app.core.ChannelFlow
import app.stream.Flow
import app.stream.collectToChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.newCoroutineContext

suspend fun BufferedCollect(
    scope: CoroutineScope,
    flow: Flow<*>,
    context: ChannelFlow<*>
) {
    var capacity = context.capacity
    // -3 is folded into -2, so both reach the default-buffer branch further down.
    if (capacity == -3) {
        capacity = -2
    }
    val onBufferOverflow = context.onBufferOverflow
    val bufferedChannel =
        if (capacity != -2) {
            if (capacity == -1) {
                // The -1 code only accepts SUSPEND as the policy and silently swaps it for
                // DROP_OLDEST; any other policy throws.
                if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    ConflatedChannel(1, BufferOverflow.DROP_OLDEST)
                } else {
                    throw IllegalArgumentException(
                        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                    )
                }
            } else if (capacity == 0) {
                // Zero capacity keeps BufferedChannel(0) only under SUSPEND; a dropping policy
                // instead gets one slot with that policy.
                if (onBufferOverflow == BufferOverflow.SUSPEND)
                    BufferedChannel(0)
                else ConflatedChannel(1, onBufferOverflow)
            } else if (capacity == Int.MAX_VALUE) {
                BufferedChannel(Int.MAX_VALUE)
            } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
                BufferedChannel(capacity)
            } else {
                // For example, capacity 64 with DROP_LATEST yields ConflatedChannel(64,
                // DROP_LATEST).
                ConflatedChannel(capacity, onBufferOverflow)
            }
        } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
            BufferedChannel(ChannelDefaults.DEFAULT_BUFFER)
        } else {
            ConflatedChannel(1, onBufferOverflow)
        }
    val producerCoroutine =
        ProducerCoroutine(scope.newCoroutineContext(context.context), bufferedChannel)
    // ATOMIC start means the body begins running even if the context is cancelled before it is
    // dispatched.
    producerCoroutine.start(CoroutineStart.ATOMIC, producerCoroutine) {
        SourceCollect(this, context)
    }
    collectToChannel(flow, producerCoroutine, true)
}
