/*
 * Holds reusable objects in a fixed-capacity array used as a stack: size counts the filled slots
 * and also marks the next free one. release pushes onto the top and acquire pops the newest entry,
 * so objects come back last-in, first-out. The checked kind rejects nulls and instances already in
 * the pool.
 */
package pool

class ObjectPool(maxSize: Int, val kind: Int) {
    var size: Int = 0
    val items: Array<Any?>

    init {
        // Any kind other than the two constants takes the else branch, which builds the same
        // array.
        when (kind) {
            KIND_FIXED -> {
                if (maxSize <= 0) {
                    throw IllegalArgumentException("The max pool size must be > 0")
                }
                items = arrayOfNulls(maxSize)
            }
            else -> {
                if (maxSize <= 0) {
                    throw IllegalArgumentException("The max pool size must be > 0")
                }
                items = arrayOfNulls(maxSize)
            }
        }
    }

    fun acquire(): Any? {
        when (kind) {
            KIND_LINEAR -> {
                val lastId = size - 1
                if (lastId >= 0) {
                    // Clearing the slot drops the pool's reference to the popped object.
                    val result = items[lastId].also { items[lastId] = null }
                    --size
                    return result
                }
                return null
            }
            else -> {
                return if (size > 0) {
                    val result = items[size - 1]
                        ?: throw NullPointerException("null cannot be cast to non-null type T of androidx.core.util.Pools.SimplePool")
                    --size
                    result.also { items[size] = null }
                } else null
            }
        }
    }

    fun release(instance: Any?): Boolean {
        when (kind) {
            KIND_LINEAR -> {
                return if (size < items.size) {
                    // A stored null later comes back from acquire as null, just as an empty pool
                    // does.
                    items[size++] = instance
                    true
                } else false
            }
            else -> {
                if (instance == null) {
                    throw NullPointerException("instance")
                }
                for (i in 0 until size) {
                    // Matching is by identity, so equal but distinct objects may both be pooled.
                    if (items[i] === instance) {
                        throw IllegalStateException("Already in the pool!")
                    }
                }

                // With maxSize 2, releasing a and then b fills the pool, a third release returns
                // false, and acquire then yields b.
                return if (size < items.size) {
                    items[size++] = instance
                    true
                } else false
            }
        }
    }

    // Only KIND_LINEAR pools skip the null and duplicate checks.
    private companion object {
        const val KIND_LINEAR: Int = 0
        const val KIND_FIXED: Int = 1
    }
}
