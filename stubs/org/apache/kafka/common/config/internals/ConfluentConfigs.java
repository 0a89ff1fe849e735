// Stand-in for the broker's ConfluentConfigs: names and defaults of the settings the plug-in reads.
package org.apache.kafka.common.config.internals;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ConfluentConfigs {
  public enum ClientType { CONSUMER }

  public static final String CDC_API_KEYS_TOPIC_CONFIG = "confluent.cdc.api.keys.topic";
  public static final String CDC_TOPIC_LOAD_TIMEOUT_MS_CONFIG = "confluent.cdc.api.keys.load.timeout.ms";
  public static final long CDC_TOPIC_LOAD_TIMEOUT_MS_DEFAULT = 600_000L;
  public static final String UNIVERSAL_API_KEY_INGESTION_ENABLE_CONFIG = "confluent.universal.api.key.ingestion.enable";
  public static final String MULTITENANT_LISTENER_NAMES_CONFIG = "confluent.multitenant.listener.names";
  public static final String CLUSTER_LINK_REQUESTED_SAME_ORG_IDS_CONFIG = "confluent.cluster.link.requested.same.org.ids";

  public static boolean getUniversalAPIKeyIngestionEnabled(Map<String, ?> config) {
    return Boolean.parseBoolean(String.valueOf(config.get(UNIVERSAL_API_KEY_INGESTION_ENABLE_CONFIG)));
  }

  public static Collection<String> getClusterLinkRequestedSameOrgIds(Map<String, ?> config) {
    Object ids = config.get(CLUSTER_LINK_REQUESTED_SAME_ORG_IDS_CONFIG);
    if (ids instanceof Collection<?> list) {
      return list.stream().map(String::valueOf).toList();
    }
    return ids == null || ids.toString().isBlank() ? List.of()
        : Arrays.stream(ids.toString().split(",")).map(String::trim).toList();
  }
}
