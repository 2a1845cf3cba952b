/*
 * emit throws the one cause given at construction, so repeated emits rethrow the same instance.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that may no longer receive values: every emit rethrows why.
 */
class FailingCollector(private val cause: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        throw cause
    }
}
