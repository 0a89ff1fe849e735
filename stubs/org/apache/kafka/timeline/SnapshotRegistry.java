// Stand-in for SnapshotRegistry: takes and reverts snapshots of its maps.
package org.apache.kafka.timeline;

import java.util.ArrayList;
import java.util.List;
import org.apache.kafka.common.utils.LogContext;

public class SnapshotRegistry {
    private final List<TimelineHashMap<?, ?>> maps = new ArrayList<>();

    public SnapshotRegistry(LogContext logContext) {
    }

    void register(TimelineHashMap<?, ?> map) {
        maps.add(map);
    }

    /**
     * Returns void, unlike Kafka's SnapshotRegistry, which returns the found or created Snapshot.
     */
    public void getOrCreateSnapshot(long epoch) {
        maps.forEach(map -> map.snapshot(epoch));
    }

    public void revertToSnapshot(long epoch) {
        maps.forEach(map -> map.revert(epoch));
    }
}
