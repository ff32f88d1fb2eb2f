/*
 * Keeps a fixed-capacity stack of reusable objects in items, where the slots below size are
 * occupied. release and tryRelease push onto the slot at index size, and acquire pops from the
 * top, so the most recently returned object is handed out first.
 */
package app.pool

import app.element.PooledElement

open class ObjectPool {
    // 0: pool of the given size that rejects empty slots, 1: pool of 256 slots
    @JvmField
    val poolType: Int
    @JvmField
    val items: Array<Any?>
    /**
     * Number of occupied slots, which is also the index where the next released object is stored.
     */
    @JvmField
    var size: Int

    constructor(maxPoolSize: Int) {
        this.poolType = 0
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        this.items = arrayOfNulls(maxPoolSize)
        this.size = 0
    }

    constructor() {
        this.poolType = 1
        this.items = arrayOfNulls(256)
        this.size = 0
    }

    /**
     * Pops the top slot and nulls it so the pool no longer references the object, or returns null
     * when empty; with two pooled objects it returns items[1] and size drops to 1. In type 0 a
     * null stored in the top slot throws instead.
     */
    open fun acquire(): Any? {
        if (this.poolType != 0) {
            val count = this.size
            var pooled: Any? = null
            if (count > 0) {
                val index = count - 1
                val slots = this.items
                pooled = slots[index]
                slots[index] = null
                this.size = count - 1
            }
            return pooled
        }
        var result: Any? = null
        val count = this.size
        if (count > 0) {
            val index = count - 1
            val slots = this.items
            val pooled = slots[index] ?: throw NullPointerException(
                "null cannot be cast to non-null type T of androidx.core.util.Pools.SimplePool"
            )
            slots[index] = null

            this.size = index
            result = pooled
        }
        return result
    }

    /**
     * Pushes with no duplicate check, and when every slot is taken the element is silently
     * dropped.
     */
    open fun release(element: PooledElement?) {
        val count = this.size
        val slots = this.items
        if (count < slots.size) {
            slots[count] = element
            this.size = count + 1
        }
    }

    /**
     * Scans only the occupied slots for the same reference and throws on a match, then returns
     * false when the pool is full.
     */
    open fun tryRelease(instance: Any): Boolean {
        val count = this.size
        val slots = this.items
        var inPool = false
        for (i in 0 until count) {
            if (slots[i] === instance) {
                inPool = true
                break
            }
        }
        if (inPool) {
            throw IllegalStateException("Already in the pool!")
        }
        val next = this.size
        if (next >= slots.size) {
            return false
        }
        slots[next] = instance
        this.size = next + 1
        return true
    }
}
