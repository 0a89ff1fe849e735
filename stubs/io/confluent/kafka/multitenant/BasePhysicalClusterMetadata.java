// Stand-in for the multitenant BasePhysicalClusterMetadata: the logical clusters installed per broker session.
package io.confluent.kafka.multitenant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.kafka.server.multitenant.LogicalClusterMetadata;

public class BasePhysicalClusterMetadata<T extends LogicalClusterMetadata> {
  private static final Map<String, BasePhysicalClusterMetadata<LogicalClusterMetadata>> INSTANCES =
      new ConcurrentHashMap<>();
  private final Map<String, T> clusters = new ConcurrentHashMap<>();

  public static BasePhysicalClusterMetadata<LogicalClusterMetadata> getInstance(String brokerSessionUuid) {
    return INSTANCES.get(brokerSessionUuid);
  }

  public static void install(String brokerSessionUuid, LogicalClusterMetadata lkc) {
    INSTANCES.computeIfAbsent(brokerSessionUuid, u -> new BasePhysicalClusterMetadata<>())
        .clusters.put(lkc.logicalClusterId(), lkc);
  }

  public T metadata(String logicalClusterId) {
    return clusters.get(logicalClusterId);
  }

  public T getTenantMetadataForDedicatedCluster() {
    return clusters.size() == 1 ? clusters.values().iterator().next() : null;
  }
}
