// Stand-in for the server's TrafficNetworkIdRoutesStore: the network-id routes per broker session.
package org.apache.kafka.server.traffic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static per-session routes map; an unset session gives null.
 */
public final class TrafficNetworkIdRoutesStore {
  private static final Map<String, TrafficNetworkIdRoutes> ROUTES = new ConcurrentHashMap<>();

  public static void setRoutes(String brokerSessionUuid, TrafficNetworkIdRoutes routes) {
    ROUTES.put(brokerSessionUuid, routes);
  }

  public static TrafficNetworkIdRoutes getRoutes(String brokerSessionUuid) {
    return ROUTES.get(brokerSessionUuid);
  }
}
