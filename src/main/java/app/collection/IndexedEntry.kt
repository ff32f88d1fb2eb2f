package app.collection

/** A value tagged with the index of the source that produced it. */
data class IndexedEntry(val index: Int, val value: Any?)
