// Stand-in for TimelineHashMap: a map that keeps a copy of itself per snapshot.
package org.apache.kafka.timeline;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TimelineHashMap<K, V> extends HashMap<K, V> {
    private final Map<Long, Map<K, V>> snapshots = new HashMap<>();

    public TimelineHashMap(SnapshotRegistry snapshotRegistry, int expectedSize) {
        super(expectedSize);
        snapshotRegistry.register(this);
    }

    void snapshot(long epoch) {
        snapshots.computeIfAbsent(epoch, e -> new HashMap<>(this));
    }

    // Snapshots after the one reverted to describe a history that no longer happened.
    void revert(long epoch) {
        Map<K, V> content = at(epoch);
        clear();
        putAll(content);
        snapshots.keySet().removeIf(e -> e > epoch);
    }

    public Set<Map.Entry<K, V>> entrySet(long epoch) {
        return at(epoch).entrySet();
    }

    private Map<K, V> at(long epoch) {
        Map<K, V> content = snapshots.get(epoch);
        if (content == null) {
            throw new IllegalStateException("No snapshot at epoch " + epoch);
        }
        return content;
    }
}
