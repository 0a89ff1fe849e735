/*
 * Supplies the broker-side hooks of a multi-tenant SASL secrets store built on the base store. It
 * takes the broker session UUID from the config. It hands deleted API keys to the live broker
 * session and builds the consumer config used to read the secrets topic. It also creates one
 * connection sensor per loaded key entry. A package-private configure overload sets the store's
 * fields directly from a given log and listener list, instead of deriving them from config.
 */
package io.confluent.kafka.server.plugins.auth;

import io.confluent.kafka.multitenant.metrics.ApiKeyConnectionSensorBuilder;
import io.confluent.kafka.multitenant.utils.AuthUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kafka.server.BrokerSession;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.network.PublicCredential;
import org.apache.kafka.connect.util.KafkaBasedLog;

public class MultiTenantSaslSecretsStore extends BaseMultiTenantSaslSecretsStore {

  public MultiTenantSaslSecretsStore(final Map<String, Object> clientConfigs, final Metrics metrics) {
    super(clientConfigs, metrics);
  }

  @Override
  protected String getSessionUuid(final Map<String, ?> config) {
    return AuthUtils.getBrokerSessionUuid(config);
  }

  @Override
  protected synchronized void deleteCredential(String deletedKey) {
    // The session is null when no UUID was configured or when no session is registered under it.
    // In that case the deletion is only logged and nothing is revoked. The method is synchronized
    // on the store, so deletions are handled one at a time.
    BrokerSession session = sessionUuid != null ? BrokerSession.session(sessionUuid) : null;
    if (session != null) {
      LOG.trace("Deleting API key {} for broker session {}", deletedKey, sessionUuid);
      // The deleted key is wrapped as a SASL credential with mechanism PLAIN, so the session can
      // match connections that authenticated with that key.
      session.handleCredentialDelete(PublicCredential.saslCredential(deletedKey, "PLAIN"));
    } else {
      LOG.warn("Ignoring deleted API key {} because broker session {} is not available.", deletedKey, sessionUuid);
    }
  }

  @Override
  protected Map<String, Object> getConsumerConfig(Map<String, ?> config) {
    // The set is copied so it can be changed. Removing metric reporter classes means retainAll
    // below also drops any reporter setting inherited from the base properties, and keeps only
    // keys the consumer recognises.
    Set<String> configNames = new HashSet<>(ConsumerConfig.configNames());
    configNames.remove(ConsumerConfig.METRIC_REPORTER_CLASSES_CONFIG);
    Map<String, Object> clientConfigs = new HashMap<>(baseClientProperties);
    clientConfigs.keySet().retainAll(configNames);
    // The client ID joins the topic name, the consumer client type and the broker id with hyphens.
    // If broker.id is absent, String.format writes "null" in its place.
    clientConfigs.put(ConsumerConfig.CLIENT_ID_CONFIG,
    String.format("%s-%s-%s", topicName,
                                         ConfluentConfigs.ClientType.CONSUMER,
                                         config.get("broker.id")));
    // This will be used for connections to Kafka
    clientConfigs.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, baseClientProperties.get(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG));
    // Metrics push is turned off for this internal consumer.
    clientConfigs.put("enable.metrics.push", false);
    return clientConfigs;
  }

  @Override
  protected void createSensors(Map<String, MultiTenantSaslConfigEntry> entries) {
      // A sensor builder is made for each username with the principal built from that entry; the
      // value returned by build() is not kept.
      entries.forEach((username, userInfo) -> {
        new ApiKeyConnectionSensorBuilder(
          metrics,
          PlainSaslAuthenticator.multiTenantPrincipal(username, userInfo)).build();
      });
  }

  // Method for tests
  void configure(
      KafkaBasedLog<String, String> secretsLog,
      List<String> multitenantListenerNames
  ) {
    // Sets a placeholder topic name, the default topic load timeout and the ingestion flag from
    // the base properties, then takes the given log and listener names as they are.
    LOG.warn("configure(KafkaBasedLog<>) called, shouldn't happen outside tests (Ignore if this is a unittest.)");
    this.topicName = "unused_var-secretsLog-passed-into-ctor";
    this.topicLoadTimeoutMs = ConfluentConfigs.CDC_TOPIC_LOAD_TIMEOUT_MS_DEFAULT;
    this.universalUAKIngestionEnabled = ConfluentConfigs.getUniversalAPIKeyIngestionEnabled(baseClientProperties);
    this.multitenantListenerNames = multitenantListenerNames;
    this.secretsLog = secretsLog;
  }
}
