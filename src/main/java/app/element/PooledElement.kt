package app.element

/** An item that ObjectPool's 256-slot pool holds. */
interface PooledElement
