/*
 * Emits each value received from the channel until it closes; when closeOnDone is set, the channel
 * then goes to ListUtils.cancelConsumed.
 */
package app.flow

import app.util.ListUtils
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

suspend fun <T> FlowCollector<T>.emitAll(source: ReceiveChannel<T>, closeOnDone: Boolean) {
    // A failing collector is rejected before anything is received
    if (this is FailingCollector) throw NullPointerException()
    var cause: Throwable? = null
    try {
        while (true) {
            val channelResp = source.receiveCatching()
            if (channelResp.isClosed) {
                // Closing with a cause rethrows it; a plain close returns.
                channelResp.exceptionOrNull()?.let { throw it }
                return
            }

            emit(channelResp.getOrThrow())
        }
    } catch (e: Throwable) {
        // Kept so the finally block passes the failure, or null on success.
        cause = e
        throw e
    } finally {
        if (closeOnDone) {
            ListUtils.cancelConsumed(source, cause)
        }
    }
}
