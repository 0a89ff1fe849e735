/*
 * Runs one broker session end to end against the PLAIN plug-in. It sets up the session's secrets
 * store, logical cluster metadata, network routes and data-policy settings under one random UUID,
 * then builds an authenticator from the same configs and JAAS options. It then writes API key
 * entries to the secrets topic and prints the outcome of each login attempt. All per-session state
 * is keyed by that UUID, so the setup calls come before the authenticator is built, and the topic
 * writes come before the attempts that read them.
 */
package io.confluent.kafka.server.plugins.auth;

import io.confluent.kafka.multitenant.BasePhysicalClusterMetadata;
import io.confluent.kafka.multitenant.utils.AuthUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.login.AppConfigurationEntry;

import kafka.server.BrokerSession;

import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.network.CCloudTrafficType;
import org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType;
import org.apache.kafka.connect.util.KafkaBasedLog;
import org.apache.kafka.server.datapolicy.DefaultDataPolicyStore;
import org.apache.kafka.server.multitenant.LogicalClusterMetadata;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutes;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutesStore;

/** Does the broker's part: loads the plug-in for one session and hands it PLAIN attempts. */
public class PlainSaslAuthExample {

  public static void main(String[] args) {
    String uuid = UUID.randomUUID().toString();
    BrokerSession session = BrokerSession.open(uuid);
    Metrics metrics = new Metrics();
    // The secrets topic name matches the one the control-plane log writes to. Universal key
    // ingestion is on, so the store keeps the "uak" entry instead of skipping it. org-a is the
    // organization named for the same-org check.
    Map<String, Object> configs = Map.of(AuthUtils.BROKER_SESSION_UUID_CONFIG, uuid, "broker.id", 1,
        ConfluentConfigs.CDC_API_KEYS_TOPIC_CONFIG, "_secrets",
        ConfluentConfigs.UNIVERSAL_API_KEY_INGESTION_ENABLE_CONFIG, true,
        ConfluentConfigs.CLUSTER_LINK_REQUESTED_SAME_ORG_IDS_CONFIG, "org-a",
        "__confluent_ccloud_traffic_type", CCloudTrafficType.PRIVATE_NETWORK_ID);
    // configure starts reading the topic and registers the store under the UUID, where getInstance
    // finds it, so this runs before the authenticator is built.
    new MultiTenantSaslSecretsStore(Map.of(), metrics).configure(configs);
    BasePhysicalClusterMetadata.install(uuid, new LogicalClusterMetadata("lkc-a", "org-a"));
    BasePhysicalClusterMetadata.install(uuid, new LogicalClusterMetadata("lkc-b", "org-b"));
    // net-1 is routed only to lkc-a, and every attempt arrives over net-1, so a key whose cluster
    // is lkc-b is not routed.
    TrafficNetworkIdRoutesStore.setRoutes(uuid, new TrafficNetworkIdRoutes(Map.of("net-1", Set.of("lkc-a"))));
    // The sensor registered here is the one whose count is printed after the attempts.
    DefaultDataPolicyStore.set(uuid, new DefaultDataPolicyStore.Settings(true, false, NetworkType.PRIVATE,
        metrics.sensor("cross-org-denied")));

    TopicBasedPlainSaslAuthenticator authenticator = new TopicBasedPlainSaslAuthenticator(configs);
    authenticator.initialize(List.of(new AppConfigurationEntry(TopicBasedLoginModule.class.getName(),
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of(
            "sni_host_name_validation_mode", "validate_lkc_id",
            "traffic_network_id_validation_mode", "enforce",
            "default_data_policy_validation_mode", "enforce",
            "org_resource_id_validation_mode", "all"))));

    // The control plane's side: API keys written to the secrets topic.
    KafkaBasedLog<String, String> controlPlane = new KafkaBasedLog<>("_secrets", Map.of(), (k, v) -> { });
    // entry stores the SHA-256 of the plain secret, which is the hash verifyPassword compares each
    // attempt's digest against.
    controlPlane.send("key-a", entry("secret-a", "\"lkc-a\"", "org-a", false));
    controlPlane.send("key-b", entry("secret-b", "\"lkc-b\"", "org-b", false));
    controlPlane.send("uak", entry("secret-u", "null", "org-a", true));

    // Each attempt varies one input: the password, the user name, an SNI host, the key's cluster,
    // or a client certificate's organization.
    attempt(authenticator, "good key", "key-a", "secret-a", null, null);
    attempt(authenticator, "wrong password", "key-a", "nope", null, null);
    attempt(authenticator, "unknown user", "key-x", "secret-a", null, null);
    // The SNI host's first label, lkc-a, is what a universal key's cluster can be resolved from,
    // since its own entry names no cluster.
    attempt(authenticator, "universal key, SNI lkc-a", "uak", "secret-u", null, "lkc-a.kafka.example");
    attempt(authenticator, "key-b over net-1", "key-b", "secret-b", null, null);
    // A non-null certOrg also sets hasSslPeerCertificate, so the data policy compares org-b with
    // the cluster's org-a.
    attempt(authenticator, "cross-org (cert of org-b)", "key-a", "secret-a", "org-b", null);
    System.out.println("cross-org sensor count: " + metrics.getSensor("cross-org-denied").count());

    // A null value is a tombstone: the store drops key-a and calls deleteCredential.
    controlPlane.send("key-a", null);
    attempt(authenticator, "deleted key-a", "key-a", "secret-a", null, null);
    System.out.println("broker session told of: " + session.deletedCredentials());
    session.close();
  }

  private static String entry(String secret, String lkcJson, String org, boolean universal) {
    // lkcJson is inserted raw, so callers quote a cluster id themselves and pass JSON null
    // unquoted.
    return String.format("{\"hashed_secret\":\"%s\",\"logical_cluster_id\":%s,\"org_resource_id\":\"%s\","
        + "\"universal_api_key\":%b}", PlainSaslAuthenticator.sha256Hex(secret), lkcJson, org, universal);
  }

  private static void attempt(PlainSaslAuthenticator authenticator, String label, String user, String password,
                              String certOrg, String sniHost) {
    // SaslAuthenticationException is a RuntimeException, so a failed check prints as FAILED with
    // its message instead of ending main.
    try {
      System.out.println(label + ": OK, principal " + authenticator.authenticate(new PlainSaslCredentials(user,
          password, Optional.of("net-1"), certOrg, NetworkType.PRIVATE, certOrg != null,
          Optional.ofNullable(sniHost))));
    } catch (RuntimeException e) {
      System.out.println(label + ": FAILED, " + e.getMessage());
    }
  }
}
