/*
 * Robolectric tests for the coroutine plumbing. One test checks CombinedContext lookup, folding,
 * key removal and equality. Another checks that BufferedCollect delivers a ChannelFlow's values in
 * order for several buffer capacities and rejects an invalid pairing of capacity and overflow. The
 * last checks that produceAwaitClose runs its close block once the producer coroutine is closed.
 */
package app.flow

import app.channel.BufferedChannel
import app.channel.ProducerCoroutine
import app.channel.produceAwaitClose
import app.coroutine.CombinedContext
import app.core.ChannelFlow
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric like the other tests, so that no android class loads outside its sandbox.
@RunWith(RobolectricTestRunner::class)
class FlowCollectionTest {
    @Test
    fun combinedContextGetFoldAndMinus() {
        val name = CoroutineName("a")
        val context = CombinedContext(Dispatchers.Unconfined, name)
        assertSame(name, context[CoroutineName])
        // fold visits name before Unconfined, and each element is appended once to the accumulated
        // list.
        assertEquals(listOf<CoroutineContext.Element>(name, Dispatchers.Unconfined), context.fold(listOf<CoroutineContext.Element>()) { acc, e -> acc + e })
        // Removing the dispatcher's key leaves a single element, which comes back bare rather than
        // wrapped.
        assertSame(name, context.minusKey(ContinuationInterceptor))
        // No Job is present, so minusKey returns the very same instance.
        assertSame(context, context.minusKey(Job))
        // Equality ignores order: swapping the two elements still gives an equal context.
        assertEquals(context, CombinedContext(name, Dispatchers.Unconfined))
    }

    private fun collect(capacity: Int, overflow: BufferOverflow): List<Any?> = runBlocking {
        val values = mutableListOf<Any?>()
        // coroutineScope waits for every child coroutine that BufferedCollect starts, so values is
        // complete when it is returned.
        coroutineScope {
            BufferedCollect(this, FlowCollector<Any?> { values.add(it) }, ChannelFlow(flowOf(1, 2, 3), EmptyCoroutineContext, capacity, overflow))
        }
        values
    }

    @Test
    fun bufferedAndSourceCollectionDeliverEveryValueThroughTheChannel() {
        // In kotlinx, -2 is Channel.BUFFERED and 0 is RENDEZVOUS; both deliver 1, 2, 3 in order
        // with SUSPEND.
        assertEquals(listOf(1, 2, 3), collect(-2, BufferOverflow.SUSPEND))
        assertEquals(listOf(1, 2, 3), collect(0, BufferOverflow.SUSPEND))
        // -1 (CONFLATED) paired with DROP_LATEST is rejected with IllegalArgumentException, which
        // runCatching captures.
        assertTrue(runCatching { collect(-1, BufferOverflow.DROP_LATEST) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun produceAwaitCloseRunsItsBlockWhenTheProducerIsClosed() = runBlocking {
        var closed = false
        // A BufferedChannel with capacity 1 backs the producer; starting it with itself as
        // receiver runs the block inside it.
        val producer = ProducerCoroutine(newCoroutineContext(EmptyCoroutineContext), BufferedChannel(1))
        producer.start(CoroutineStart.DEFAULT, producer) { produceAwaitClose(this) { closed = true } }
        // close ends the wait in produceAwaitClose, and join ensures the block has run before
        // closed is checked.
        producer.close()
        producer.join()
        assertTrue(closed)
    }
}
