package app.flow

/** Receives each value a flow produces. */
interface ValueCollector {
    suspend fun collectFlow(value: Any?)
}
