/*
 * Stand-in for the hash map of the bundled HTML browser library (not in this project): a map
 * whose access is synchronized on the lock given to it; only the members that ice.util.encoding
 * calls.
 */
package ice.util.alg;

import java.util.HashMap;

public class HashArray {

    private final Object lock;

    private final HashMap map = new HashMap();

    public HashArray(Object lock) {
        this.lock = lock;
    }

    public Object put(Object key, Object value) {
        synchronized (lock) {
            return map.put(key, value);
        }
    }

    public Object get(Object key) {
        synchronized (lock) {
            return map.get(key);
        }
    }
}
