/*
 * Keeps one broker session's API key entries in memory, fed by a log over the secrets topic.
 * configure reads the topic settings, starts the log with onRecord as its callback and registers
 * the store under the session UUID. onRecord adds or replaces one entry per record and removes it
 * on a null value. load waits for the log to catch up, then hands out the same live map each time.
 * Subclasses supply the session id, consumer configs, sensor creation and what a deletion means
 * beyond the map.
 */
package io.confluent.kafka.server.plugins.auth;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.connect.util.KafkaBasedLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API key entries read from the secrets topic (key: API key, value: the entry's JSON, null to
 * delete), registered per broker session for the authenticators of that session.
 */
public abstract class BaseMultiTenantSaslSecretsStore {

  protected static final Logger LOG = LoggerFactory.getLogger(BaseMultiTenantSaslSecretsStore.class);
  /**
   * Holds one store per session UUID; configuring another store for a UUID already present
   * replaces the earlier one.
   */
  private static final Map<String, BaseMultiTenantSaslSecretsStore> INSTANCES = new ConcurrentHashMap<>();

  protected final Map<String, Object> baseClientProperties;
  protected final Metrics metrics;
  /**
   * A concurrent map, because the log's callback may write entries while authenticators read the
   * map that load returns.
   */
  private final MultiTenantSaslSecrets secrets = new MultiTenantSaslSecrets(new ConcurrentHashMap<>());
  protected String sessionUuid;
  protected String topicName;
  protected long topicLoadTimeoutMs;
  protected boolean universalUAKIngestionEnabled;
  protected List<String> multitenantListenerNames;
  protected KafkaBasedLog<String, String> secretsLog;

  protected BaseMultiTenantSaslSecretsStore(Map<String, Object> clientConfigs, Metrics metrics) {
    this.baseClientProperties = clientConfigs;
    this.metrics = metrics;
  }

  public static BaseMultiTenantSaslSecretsStore getInstance(String sessionUuid) {
    return INSTANCES.get(sessionUuid);
  }

  protected abstract String getSessionUuid(Map<String, ?> config);

  protected abstract void deleteCredential(String deletedKey);

  protected abstract Map<String, Object> getConsumerConfig(Map<String, ?> config);

  protected abstract void createSensors(Map<String, MultiTenantSaslConfigEntry> entries);

  @SuppressWarnings("unchecked")
  public void configure(Map<String, ?> config) {
    sessionUuid = getSessionUuid(config);
    topicName = (String) config.get(ConfluentConfigs.CDC_API_KEYS_TOPIC_CONFIG);
    Object timeout = config.get(ConfluentConfigs.CDC_TOPIC_LOAD_TIMEOUT_MS_CONFIG);
    // Accepts any value whose string form is a whole number, e.g. 30000 or "30000"; anything else
    // fails in Long.parseLong.
    topicLoadTimeoutMs = timeout == null ? ConfluentConfigs.CDC_TOPIC_LOAD_TIMEOUT_MS_DEFAULT
        : Long.parseLong(timeout.toString());
    universalUAKIngestionEnabled = ConfluentConfigs.getUniversalAPIKeyIngestionEnabled(config);
    multitenantListenerNames = (List<String>) config.get(ConfluentConfigs.MULTITENANT_LISTENER_NAMES_CONFIG);
    // The log is created and started before the store is registered, so a store is only registered
    // once its log has started.
    secretsLog = new KafkaBasedLog<>(topicName, getConsumerConfig(config), this::onRecord);
    secretsLog.start();
    INSTANCES.put(sessionUuid, this);
  }

  void onRecord(String apiKey, String json) {
    // A null value deletes the key: the entry leaves the map and the subclass is told.
    if (json == null) {
      secrets.entries().remove(apiKey);
      deleteCredential(apiKey);
      return;
    }
    MultiTenantSaslConfigEntry entry = MultiTenantSaslConfigEntry.fromJson(json);
    // Skipping a universal key leaves any entry already held for that API key unchanged.
    if (entry.isUniversalApiKey() && !universalUAKIngestionEnabled) {
      LOG.debug("Skipping universal API key {}: ingestion is disabled", apiKey);
      return;
    }
    secrets.entries().put(apiKey, entry);
    // Sensors are created for just the entry that arrived.
    createSensors(Map.of(apiKey, entry));
  }

  public MultiTenantSaslSecrets load() {
    try {
      // Blocks until the log has read to the end of the topic or the timeout passes; a timeout, an
      // interruption or a read failure all become IllegalStateException.
      secretsLog.readToEnd().get(topicLoadTimeoutMs, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      throw new IllegalStateException("Secrets topic " + topicName + " not read within "
          + topicLoadTimeoutMs + " ms", e);
    }
    return secrets;
  }

  public boolean isUniversalUAKIngestionEnabled() {
    return universalUAKIngestionEnabled;
  }
}
