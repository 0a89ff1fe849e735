// Stand-in for the multitenant AuthUtils: reads what the broker put in the plug-in's configs.
package io.confluent.kafka.multitenant.utils;

import java.util.Map;

public final class AuthUtils {
  public static final String BROKER_SESSION_UUID_CONFIG = "broker.session.uuid";

  public static String getBrokerSessionUuid(Map<String, ?> config) {
    return (String) config.get(BROKER_SESSION_UUID_CONFIG);
  }
}
