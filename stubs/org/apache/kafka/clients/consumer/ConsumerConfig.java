// Stand-in for the client library's ConsumerConfig: the names of the consumer settings.
package org.apache.kafka.clients.consumer;

import java.util.Set;

public final class ConsumerConfig {
  public static final String BOOTSTRAP_SERVERS_CONFIG = "bootstrap.servers";
  public static final String CLIENT_ID_CONFIG = "client.id";
  public static final String METRIC_REPORTER_CLASSES_CONFIG = "metric.reporters";
  /**
   * A fixed short list, whereas the library's configNames() returns every setting that its
   * ConfigDef defines.
   */
  private static final Set<String> NAMES = Set.of(BOOTSTRAP_SERVERS_CONFIG, CLIENT_ID_CONFIG,
      METRIC_REPORTER_CLASSES_CONFIG, "group.id", "key.deserializer", "value.deserializer",
      "auto.offset.reset", "enable.auto.commit", "isolation.level", "max.poll.records",
      "request.timeout.ms", "security.protocol", "sasl.mechanism", "sasl.jaas.config",
      "ssl.truststore.location", "ssl.truststore.password", "enable.metrics.push");

  public static Set<String> configNames() {
    return NAMES;
  }
}
