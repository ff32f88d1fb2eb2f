package app.channel

import app.collection.IndexedEntry

/** A channel that several producers share and one receiver reads. */
interface UpdateChannel {
    suspend fun send(entry: IndexedEntry)
}
