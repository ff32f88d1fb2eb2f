package app.bytes

import app.resource.Resource

/** A resource holding a byte array; there is nothing to recycle. */
class BytesResource(@JvmField val bytes: ByteArray) : Resource {
    override fun get(): Any? = bytes

    override fun recycle() {}
}
