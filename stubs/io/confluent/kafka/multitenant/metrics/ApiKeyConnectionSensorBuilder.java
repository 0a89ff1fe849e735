// Stand-in for the multitenant ApiKeyConnectionSensorBuilder: one connection sensor per API key principal.
package io.confluent.kafka.multitenant.metrics;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;

public class ApiKeyConnectionSensorBuilder {
  private final Metrics metrics;
  private final String principal;

  public ApiKeyConnectionSensorBuilder(Metrics metrics, String principal) {
    this.metrics = metrics;
    this.principal = principal;
  }

  public Sensor build() {
    return metrics.sensor("api-key-connections:" + principal);
  }
}
