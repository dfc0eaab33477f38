/*
 * Checks ObjectPool built with second argument 0 and with 1. Both return null when empty and
 * refuse a release once capacity is reached. With 1, releasing null or an object already held
 * throws, and capacity 0 is rejected for either.
 */
package pool;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectPoolTest {
    @Test
    public void linearKindTakesFromTheTopAndKeepsUntilFull() {
        ObjectPool pool = new ObjectPool(2, 0);
        assertNull(pool.acquire());
        assertTrue(pool.release("a"));
        assertTrue(pool.release("b"));
        assertFalse(pool.release("c"));
        // The last object released is the first one acquired.
        assertEquals("b", pool.acquire());
        assertEquals("a", pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void checkedKindRejectsNullDuplicatesAndZeroCapacity() {
        ObjectPool pool = new ObjectPool(1, 1);
        Object item = new Object();
        assertTrue(pool.release(item));
        assertThrows(IllegalStateException.class, () -> pool.release(item));
        assertThrows(NullPointerException.class, () -> pool.release(null));
        assertFalse(pool.release(new Object()));
        assertSame(item, pool.acquire());
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0, 1));
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0, 0));
    }
}
