/*
 * Subclasses implement collectSafely; collect wraps the downstream collector in the kotlinx
 * internal SafeCollector, tied to the caller's coroutine context, and passes that instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

abstract class AbstractFlow<T> : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectSafely(safeCollector)
        } finally {
            // Released even when collectSafely throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }
    
    abstract suspend fun collectSafely(collector: FlowCollector<T>)
}
