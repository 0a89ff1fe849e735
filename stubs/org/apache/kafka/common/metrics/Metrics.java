// Stand-in for the client library's Metrics: a registry of named sensors.
package org.apache.kafka.common.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Metrics {
  private final Map<String, Sensor> sensors = new ConcurrentHashMap<>();

  public Sensor sensor(String name) {
    return sensors.computeIfAbsent(name, n -> new Sensor());
  }

  public Sensor getSensor(String name) {
    return sensors.get(name);
  }
}
