package app.resource

/** A held value that is recycled when no longer needed. */
interface Resource {
    fun get(): Any?

    fun recycle()
}
