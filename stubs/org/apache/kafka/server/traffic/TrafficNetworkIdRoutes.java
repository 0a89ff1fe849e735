// Stand-in for the server's TrafficNetworkIdRoutes: which network ids reach which logical clusters.
package org.apache.kafka.server.traffic;

import java.util.Map;
import java.util.Set;

public record TrafficNetworkIdRoutes(Map<String, Set<String>> logicalClusterIdsByNetworkId) {
  public boolean isRouted(String networkId, String logicalClusterId) {
    return logicalClusterIdsByNetworkId.getOrDefault(networkId, Set.of()).contains(logicalClusterId);
  }
}
