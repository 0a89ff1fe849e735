// Stand-in for the server's DefaultDataPolicyStore: the default-data-policy settings per broker session.
package org.apache.kafka.server.datapolicy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType;

/**
 * Keeps Settings per broker-session id in a static concurrent map; an id never set reads as
 * enforcement off and null for the other fields.
 */
public final class DefaultDataPolicyStore {
  public record Settings(boolean enforcement, Boolean allowConnectionFromAllNetworkTypesForPublicCluster,
                         NetworkType networkType, Sensor crossOrgDeniedSensor) { }

  private static final Settings UNSET = new Settings(false, null, null, null);
  private static final Map<String, Settings> SETTINGS = new ConcurrentHashMap<>();

  public static void set(String brokerSessionUuid, Settings settings) {
    SETTINGS.put(brokerSessionUuid, settings);
  }

  private static Settings get(String brokerSessionUuid) {
    return SETTINGS.getOrDefault(brokerSessionUuid, UNSET);
  }

  public static boolean getDefaultDataPolicyEnforcement(String brokerSessionUuid) {
    return get(brokerSessionUuid).enforcement();
  }

  public static Boolean getAllowConnectionFromAllNetworkTypesForPublicCluster(String brokerSessionUuid) {
    return get(brokerSessionUuid).allowConnectionFromAllNetworkTypesForPublicCluster();
  }

  public static NetworkType getNetworkType(String brokerSessionUuid) {
    return get(brokerSessionUuid).networkType();
  }

  public static Sensor crossOrgDeniedSensor(String brokerSessionUuid) {
    return get(brokerSessionUuid).crossOrgDeniedSensor();
  }
}
