/*
 * Caches one counter object per type and name under the class lock. On first request it creates
 * the object through the type's no-argument constructor, and a failure there becomes an
 * IllegalArgumentException.
 */
package cn.velmeria.common.support.perf.fx;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类型和名字取得计数器, 同一类型同一名字共用一个实例.
 */
public class PerformanceCounterFactory {

    private static final Map<String, Object> sCounters = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getCounters(Class<T> type, String name) {
        // For getCounters(Foo.class, "db") the key is Foo's full class name plus "#db", so a
        // cached object always has the requested type and the cast holds.
        String key = type.getName() + "#" + name;
        Object counters = sCounters.get(key);
        if (counters == null) {
            try {
                counters = type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot create counters " + type.getName(), e);
            }
            sCounters.put(key, counters);
        }
        return (T) counters;
    }
}
