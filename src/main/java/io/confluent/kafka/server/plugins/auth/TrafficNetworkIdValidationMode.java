package io.confluent.kafka.server.plugins.auth;

import java.util.Locale;
import java.util.function.Supplier;

import org.apache.kafka.common.network.CCloudTrafficType;

/** NONE checks nothing, LOG only logs a connection over an unrouted network id, ENFORCE rejects it. */
public enum TrafficNetworkIdValidationMode {
  NONE,
  LOG,
  ENFORCE;

  public static TrafficNetworkIdValidationMode fromConfigs(CCloudTrafficType trafficType, Supplier<String> option) {
    if (trafficType == null || !trafficType.carriesNetworkId()) {
      return NONE;
    }
    String text = option.get();
    return text == null ? NONE : valueOf(text.toUpperCase(Locale.ROOT));
  }
}
