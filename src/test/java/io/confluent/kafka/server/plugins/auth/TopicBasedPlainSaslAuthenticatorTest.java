/*
 * Tests the topic-backed PLAIN authenticator against API key records written to an in-memory
 * KafkaBasedLog. One random uuid serves as broker session id, secrets topic name and key for the
 * static stores. setUp installs lkc-a of org-a as the session's only logical cluster and writes
 * key-a for lkc-a, key-b for lkc-b and the universal key uak with no cluster, all with secret pw.
 * auth() configures a secrets store and builds an authenticator from the same shared configs, and
 * run() returns the principal, or the failure message after "!", so each case is a single string
 * comparison.
 */
package io.confluent.kafka.server.plugins.auth;

import static org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType.INTRANET;
import static org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType.PRIVATE;
import static org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType.PUBLIC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import io.confluent.kafka.multitenant.BasePhysicalClusterMetadata;
import io.confluent.kafka.multitenant.utils.AuthUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import javax.security.auth.login.AppConfigurationEntry;
import kafka.server.BrokerSession;
import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.errors.SaslAuthenticationException;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.network.CCloudTrafficType;
import org.apache.kafka.common.network.PublicCredential;
import org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType;
import org.apache.kafka.connect.util.KafkaBasedLog;
import org.apache.kafka.server.datapolicy.DefaultDataPolicyStore;
import org.apache.kafka.server.multitenant.LogicalClusterMetadata;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutes;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutesStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TopicBasedPlainSaslAuthenticatorTest {

  /**
   * Only the start of the unknown-user message; the tests compare just this many characters of the
   * output.
   */
  private static final String UNKNOWN = "!Authentication failed. If you are using a Global API key";
  /**
   * A fresh value for each test instance, so registrations made under it in static stores stay
   * apart from those of other tests.
   */
  private final String uuid = UUID.randomUUID().toString();
  private final Metrics metrics = new Metrics();
  /**
   * A mutable copy, so a test can change an entry and then build a new authenticator from it;
   * broker.id 7 shows up in the consumer client id checked in consumerConfig.
   */
  private final Map<String, Object> configs = new HashMap<>(Map.of(AuthUtils.BROKER_SESSION_UUID_CONFIG, uuid,
      ConfluentConfigs.CDC_API_KEYS_TOPIC_CONFIG, uuid, ConfluentConfigs.UNIVERSAL_API_KEY_INGESTION_ENABLE_CONFIG, true,
      "__confluent_ccloud_traffic_type", CCloudTrafficType.PRIVATE_NETWORK_ID, "broker.id", 7));
  /**
   * Plays the secrets topic: records sent to it after an authenticator exists still reach that
   * authenticator, as wrongPasswordAndReplacedSecret shows.
   */
  private final KafkaBasedLog<String, String> topic = new KafkaBasedLog<>(uuid, Map.of(), (k, v) -> { });

  @BeforeEach
  void setUp() {
    // With a single logical cluster installed, the universal key falls back to lkc-a;
    // universalKeyLogicalCluster shows that a second cluster removes this fallback.
    BasePhysicalClusterMetadata.install(uuid, new LogicalClusterMetadata("lkc-a", "org-a"));
    send("key-a", "\"lkc-a\"", "org-a", false, "pw");
    send("key-b", "\"lkc-b\"", "org-b", false, "pw");
    // The universal key's cluster id is JSON null, so its cluster must come from session metadata
    // or the SNI host.
    send("uak", "null", "org-a", true, "pw");
  }

  private void send(String key, String lkcJson, String org, boolean universal, String secret) {
    // The secret is stored as its SHA-256 hex, and lkcJson is inserted unquoted, so callers pass
    // either a quoted id such as "\"lkc-a\"" or the literal null.
    topic.send(key, String.format("{\"hashed_secret\":\"%s\",\"logical_cluster_id\":%s,\"org_resource_id\":\"%s\","
        + "\"universal_api_key\":%b}", PlainSaslAuthenticator.sha256Hex(secret), lkcJson, org, universal));
  }

  private TopicBasedPlainSaslAuthenticator auth(String... options) {
    new MultiTenantSaslSecretsStore(Map.of(), metrics).configure(configs);
    TopicBasedPlainSaslAuthenticator auth = new TopicBasedPlainSaslAuthenticator(configs);
    Map<String, String> jaas = new HashMap<>();
    // Options come in name/value pairs: auth("sni_host_name", "validate_lkc_id") puts
    // sni_host_name_validation_mode=validate_lkc_id into the JAAS options; an odd count would read
    // past the end of the array.
    for (int i = 0; i < options.length; i += 2) {
      jaas.put(options[i] + "_validation_mode", options[i + 1]);
    }
    auth.initialize(List.of(new AppConfigurationEntry(TopicBasedLoginModule.class.getName(),
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, jaas)));
    return auth;
  }

  // The principal, or "!" and the failure message.
  private static String run(PlainSaslAuthenticator auth, String user, String password, String networkId,
                            NetworkType type, String certOrg, String sni) {
    try {
      // The boolean after the network type is true exactly when a cert org is given; a null
      // network id or SNI becomes an empty Optional.
      return auth.authenticate(new PlainSaslCredentials(user, password, Optional.ofNullable(networkId), certOrg,
          type, certOrg != null, Optional.ofNullable(sni)));
    } catch (SaslAuthenticationException e) {
      return "!" + e.getMessage();
    }
  }

  private static String run(PlainSaslAuthenticator auth, String user, String password) {
    // Defaults to network net-1 over a PRIVATE connection, with no cert org and no SNI host.
    return run(auth, user, password, "net-1", PRIVATE, null, null);
  }

  @Test
  void authenticatesKeyFromSecretsTopic() {
    // The principal is the key's logical cluster id, a slash, then the key.
    assertEquals("lkc-a/key-a", run(auth(), "key-a", "pw"));
  }

  @Test
  void deletedKeyReachesBrokerSessionAndFails() {
    // The session is opened before the authenticator so that it can record the deletion that the
    // null value on key-a causes.
    BrokerSession session = BrokerSession.open(uuid);
    TopicBasedPlainSaslAuthenticator auth = auth();
    topic.send("key-a", null);
    assertEquals(UNKNOWN, run(auth, "key-a", "pw").substring(0, UNKNOWN.length()));
    // The deleted key is reported once, as a PLAIN SASL credential.
    assertEquals(List.of(PublicCredential.saslCredential("key-a", "PLAIN")), session.deletedCredentials());
    session.close();
  }

  @Test
  void consumerConfig() {
    MultiTenantSaslSecretsStore store = new MultiTenantSaslSecretsStore(Map.of("bootstrap.servers", "b:1",
        "group.id", "g", "metric.reporters", "R", "broker.only", "x"), metrics);
    store.configure(configs);
    // Of the given consumer settings, metric.reporters and broker.only are absent from the result;
    // client.id is the session uuid plus -CONSUMER- plus broker id 7, and enable.metrics.push is
    // false.
    assertEquals(Map.of("bootstrap.servers", "b:1", "group.id", "g", "client.id", uuid + "-CONSUMER-7",
        "enable.metrics.push", false), store.getConsumerConfig(configs));
  }

  @Test
  void connectionSensorPerLoadedKey() {
    // Building the authenticator alone registers a sensor for each loaded key, named after its
    // principal.
    auth();
    for (String principal : List.of("lkc-a/key-a", "lkc-b/key-b")) {
      assertNotNull(metrics.getSensor("api-key-connections:" + principal));
    }
  }

  @Test
  void unknownUser() {
    assertEquals(UNKNOWN, run(auth(), "nobody", "pw").substring(0, UNKNOWN.length()));
    // With universal key ingestion off, uak fails with the bare message and not with the Global
    // API key hint.
    configs.put(ConfluentConfigs.UNIVERSAL_API_KEY_INGESTION_ENABLE_CONFIG, false);
    assertEquals("!Authentication failed", run(auth(), "uak", "pw"));
  }

  @Test
  void wrongPasswordAndReplacedSecret() {
    TopicBasedPlainSaslAuthenticator auth = auth();
    assertEquals("!Authentication failed", run(auth, "key-a", "pw2"));
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw"));
    // Rewriting key-a's secret in the log replaces it for the live authenticator: pw stops working
    // and pw2 starts.
    send("key-a", "\"lkc-a\"", "org-a", false, "pw2");
    assertEquals("!Authentication failed", run(auth, "key-a", "pw"));
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw2"));
  }

  @Test
  void sniMode() {
    // Without the SNI option the mismatching host lkc-b.x is ignored; with validate_lkc_id it is
    // rejected, while lkc-a.x and broker.x, which names no cluster, both pass.
    assertEquals("lkc-a/key-a", run(auth(), "key-a", "pw", "net-1", PRIVATE, null, "lkc-b.x"));
    TopicBasedPlainSaslAuthenticator auth = auth("sni_host_name", "validate_lkc_id");
    assertEquals("!SNI logical cluster lkc-b does not match the API key's for user name: key-a",
        run(auth, "key-a", "pw", "net-1", PRIVATE, null, "lkc-b.x"));
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw", "net-1", PRIVATE, null, "lkc-a.x"));
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw", "net-1", PRIVATE, null, "broker.x"));
  }

  @Test
  void universalKeyLogicalCluster() {
    TopicBasedPlainSaslAuthenticator auth = auth();
    assertEquals("lkc-a/uak", run(auth, "uak", "pw"));
    // With lkc-b installed as well there is no single cluster to fall back to, so uak fails unless
    // the SNI host names one.
    BasePhysicalClusterMetadata.install(uuid, new LogicalClusterMetadata("lkc-b", "org-b"));
    assertEquals("!No logical cluster found for user: uak", run(auth, "uak", "pw"));
    assertEquals("lkc-b/uak", run(auth, "uak", "pw", "net-1", PRIVATE, null, "lkc-b.x"));
    // An unknown session uuid yields no cluster metadata at all, which gives a different message.
    configs.put(AuthUtils.BROKER_SESSION_UUID_CONFIG, "no-such-session");
    assertEquals("!Cluster metadata not available for user: uak", run(auth(), "uak", "pw"));
  }

  @Test
  void orgResourceIdModes() {
    // The session now holds lkc-a of org-a and lkc-b of org-b; key-x claims lkc-a under org-b, and
    // key-z claims lkc-z, which is not installed.
    BasePhysicalClusterMetadata.install(uuid, new LogicalClusterMetadata("lkc-b", "org-b"));
    send("key-x", "\"lkc-a\"", "org-b", false, "pw");
    send("key-z", "\"lkc-z\"", "org-a", false, "pw");
    // In universal_api_keys mode the org check skips the ordinary key-x but rejects uak, whose
    // org-a differs from lkc-b's org-b.
    TopicBasedPlainSaslAuthenticator auth = auth("org_resource_id", "universal_api_keys");
    assertEquals("lkc-a/key-x", run(auth, "key-x", "pw"));
    assertEquals("!Universal API Key org does not match cluster org for user: uak",
        run(auth, "uak", "pw", "net-1", PRIVATE, null, "lkc-b.x"));
    // In all mode the ordinary key-x is rejected with the same org message, key-z fails because
    // lkc-z has no metadata, and key-a, whose org matches, passes.
    auth = auth("org_resource_id", "all");
    assertEquals("!Universal API Key org does not match cluster org for user: key-x", run(auth, "key-x", "pw"));
    assertEquals("!Logical cluster metadata not found for lkc-z for user: key-z", run(auth, "key-z", "pw"));
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw"));
  }

  @Test
  void networkIdModes() {
    // Routes net-1 to lkc-a alone for this session.
    TrafficNetworkIdRoutesStore.setRoutes(uuid, new TrafficNetworkIdRoutes(Map.of("net-1", Set.of("lkc-a"))));
    TopicBasedPlainSaslAuthenticator auth = auth("traffic_network_id", "enforce");
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw"));
    // In enforce mode key-b on lkc-b is refused, and a missing network id shows as (none) in the
    // message.
    assertEquals("!Network id net-1 is not routed to lkc-b for user name: key-b", run(auth, "key-b", "pw"));
    assertEquals("!Network id (none) is not routed to lkc-a for user name: key-a",
        run(auth, "key-a", "pw", null, PRIVATE, null, null));
    // Log mode lets the same unrouted connection through.
    assertEquals("lkc-b/key-b", run(auth("traffic_network_id", "log"), "key-b", "pw"));
    // Built directly with null as its first argument in LOG mode, the check returns false for
    // net-1 to lkc-a.
    assertFalse(new TrafficNetworkIdAuthenticator(null, TrafficNetworkIdValidationMode.LOG, m -> { })
        .authenticate(Optional.of("net-1"), "lkc-a"));
    // With traffic type PUBLIC the network id check no longer blocks key-b, even in enforce mode.
    configs.put("__confluent_ccloud_traffic_type", CCloudTrafficType.PUBLIC);
    assertEquals("lkc-b/key-b", run(auth("traffic_network_id", "enforce"), "key-b", "pw"));
  }

  @Test
  void defaultDataPolicy() {
    Sensor crossOrg = metrics.sensor("cross-org");
    // Under these settings a PUBLIC connection whose cert org is org-a passes, the default PRIVATE
    // connection is denied, and a cert from org-b is denied as cross-org.
    DefaultDataPolicyStore.set(uuid, new DefaultDataPolicyStore.Settings(true, false, PUBLIC, crossOrg));
    configs.put(ConfluentConfigs.CLUSTER_LINK_REQUESTED_SAME_ORG_IDS_CONFIG, "org-x, org-a");
    // Putting org-a on this list is what produces the intranet denial for key-a further down.
    configs.put("confluent.cluster.link.intranet.connectivity.denied.org.ids", List.of("org-a"));
    TopicBasedPlainSaslAuthenticator auth = auth("default_data_policy", "enforce");
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw", "net-1", PUBLIC, "org-a", null));
    assertEquals("!PRIVATE connection to a public cluster is denied for user name: key-a", run(auth, "key-a", "pw"));
    assertEquals("!Connection from organization org-b to organization org-a is denied for user name: key-a",
        run(auth, "key-a", "pw", "net-1", PUBLIC, "org-b", null));
    // After the three calls above, the cross-org sensor holds exactly one recording.
    assertEquals(1, crossOrg.count());
    // key-b's cluster lkc-b has no installed metadata, so the policy check fails for it.
    assertEquals("!logical cluster metadata not found for user name: key-b", run(auth, "key-b", "pw"));
    // With the second flag turned on, the PRIVATE connection passes, but INTRANET is denied for
    // org-a in enforce mode and only logged in log mode.
    DefaultDataPolicyStore.set(uuid, new DefaultDataPolicyStore.Settings(true, true, PUBLIC, crossOrg));
    auth = auth("default_data_policy", "enforce");
    assertEquals("lkc-a/key-a", run(auth, "key-a", "pw"));
    assertEquals("!Intranet connection is denied for organization org-a for user name: key-a",
        run(auth, "key-a", "pw", "net-1", INTRANET, null, null));
    assertEquals("lkc-a/key-a", run(auth("default_data_policy", "log"), "key-a", "pw", "net-1", INTRANET, null, null));
    // With the first flag off, the INTRANET connection passes even in enforce mode.
    DefaultDataPolicyStore.set(uuid, new DefaultDataPolicyStore.Settings(false, true, PUBLIC, crossOrg));
    assertEquals("lkc-a/key-a", run(auth("default_data_policy", "enforce"), "key-a", "pw", "net-1", INTRANET, null, null));
  }
}
