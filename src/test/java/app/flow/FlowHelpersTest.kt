/*
 * Tests two flow helpers: emitAll, which drains a channel into a collector, and AbstractFlow,
 * which checks that values are emitted from the collecting coroutine's own context. Each test body
 * runs inside runBlocking, so suspending calls are awaited directly.
 */
package app.flow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class FlowHelpersTest {
    @Test
    fun emitAllPassesValuesAndRethrowsTheCloseCause() = runBlocking {
        val cause = IllegalStateException("closed")
        // The channel buffers one value and is then closed with a cause, so emitAll must deliver 1
        // first and then rethrow. assertSame checks that the rethrown object is the same instance,
        // not just an equal exception.
        val channel = Channel<Int>(2)
        channel.send(1)
        channel.close(cause)
        val seen = mutableListOf<Int>()
        val thrown = runCatching { FlowCollector<Int> { seen += it }.emitAll(channel, true) }.exceptionOrNull()
        assertSame(cause, thrown)
        assertEquals(listOf(1), seen)
        // The inner runBlocking turns the suspending emitAll call into a plain lambda that
        // assertThrows can run.
        assertThrows(NullPointerException::class.java) {
            runBlocking { (FailingCollector(cause) as FlowCollector<Int>).emitAll(Channel(), false) }
        }
        // assertThrows returns the throwable, so this trailing Unit keeps the test function's
        // return type void, as JUnit requires.
        Unit
    }

    @Test
    fun abstractFlowKeepsEmissionsInTheCollectorsContext() = runBlocking {
        val good = object : AbstractFlow<Int>() {
            override suspend fun collectSafely(collector: FlowCollector<Int>) = collector.emit(7)
        }
        assertEquals(listOf(7), good.toList())
        val bad = object : AbstractFlow<Int>() {
            // Switching to Dispatchers.Default before emitting changes the context, so collecting
            // must fail with IllegalStateException.
            override suspend fun collectSafely(collector: FlowCollector<Int>) =
                withContext(Dispatchers.Default) { collector.emit(7) }
        }
        assertTrue(runCatching { bad.toList() }.exceptionOrNull() is IllegalStateException)
    }
}
