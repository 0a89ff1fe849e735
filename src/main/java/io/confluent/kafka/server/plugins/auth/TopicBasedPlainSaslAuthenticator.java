/*
 * Authenticates SASL PLAIN clients against API key secrets loaded from a store that is shared per
 * broker session. After the credentials are accepted, it runs extra checks: traffic network ID,
 * default data policy and organisation resource ID. For universal API keys, it also resolves the
 * logical cluster. The map constructor looks up the store, routes and data-policy settings through
 * the broker session UUID. initialize reads the validation modes from the TopicBasedLoginModule
 * JAAS options, so it must run before any authentication that uses those modes. Routes and cluster
 * metadata are fetched again on each check, so they reflect the current state of their stores.
 */
package io.confluent.kafka.server.plugins.auth;

import io.confluent.kafka.multitenant.BasePhysicalClusterMetadata;
import io.confluent.kafka.multitenant.utils.AuthUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.network.CCloudTrafficType;
import org.apache.kafka.common.security.authenticator.SaslInternalConfigs;
import org.apache.kafka.server.datapolicy.DefaultDataPolicyStore;
import org.apache.kafka.server.multitenant.LogicalClusterMetadata;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutes;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutesStore;

public class TopicBasedPlainSaslAuthenticator extends PlainSaslAuthenticator {

  /**
   * Store instance found by broker session UUID; loadSecrets calls it without a null check, while
   * the unknown-user message checks it.
   */
  private final BaseMultiTenantSaslSecretsStore secretsLoader;
  protected final String brokerSessionUuid;
  /**
   * Like the next two mode fields, this is null until initialize runs.
   */
  protected TrafficNetworkIdValidationMode networkIdValidationMode;
  protected OrgResourceIdValidationMode orgResourceIdValidationMode;
  protected DefaultDataPolicyValidationMode defaultDataPolicyValidationMode;
  protected final CCloudTrafficType trafficType;
  private final List<String> defaultDataPolicyDenyOrgIds;
  private final Collection<String> requestedSameOrgIds;
  private final Boolean allowConnectionFromAllNetworkTypesForPublicCluster;
  private final SaslInternalConfigs.NetworkType localNetworkType;

  public TopicBasedPlainSaslAuthenticator(Map<String, ?> props) {
    // The session UUID is read from props for each lookup. Traffic type and the deny list are cast
    // without checks from their property keys, and a missing key gives null.
    this(
      BaseMultiTenantSaslSecretsStore.getInstance(AuthUtils.getBrokerSessionUuid(props)),
      AuthUtils.getBrokerSessionUuid(props),
      (CCloudTrafficType) props.get("__confluent_ccloud_traffic_type"),
      (List<String>) props.get("confluent.cluster.link.intranet.connectivity.denied.org.ids"),
      ConfluentConfigs.getClusterLinkRequestedSameOrgIds(props),
      DefaultDataPolicyStore.getAllowConnectionFromAllNetworkTypesForPublicCluster(AuthUtils.getBrokerSessionUuid(props)),
      DefaultDataPolicyStore.getNetworkType(AuthUtils.getBrokerSessionUuid(props))
    );
  }

  public TopicBasedPlainSaslAuthenticator(
      BaseMultiTenantSaslSecretsStore secretsLoader,
      String brokerSessionUuid,
      CCloudTrafficType trafficType,
      List<String> defaultDataPolicyDenyOrgIds,
      Collection<String> requestedSameOrgIds,
      Boolean allowConnectionFromAllNetworkTypesForPublicCluster,
      SaslInternalConfigs.NetworkType localNetworkType) {
    // Passes the successful and failed authentication caches declared by the parent to its
    // constructor.
    super(SUCCESSFUL_AUTH_CACHE, FAILED_AUTH_CACHE);
    this.secretsLoader = secretsLoader;
    this.brokerSessionUuid = brokerSessionUuid;
    this.trafficType = trafficType;
    this.defaultDataPolicyDenyOrgIds = defaultDataPolicyDenyOrgIds;
    this.requestedSameOrgIds = requestedSameOrgIds;
    this.allowConnectionFromAllNetworkTypesForPublicCluster = allowConnectionFromAllNetworkTypesForPublicCluster;
    this.localNetworkType = localNetworkType;
  }

  @Override
  public void initialize(List<AppConfigurationEntry> jaasContextEntries) {
    this.mode = SniValidationMode.fromString(
      configEntryOption(jaasContextEntries, "sni_host_name_validation_mode",
      TopicBasedLoginModule.class.getName()));
    // The option is passed as a supplier, so fromConfigs decides from the traffic type whether to
    // read it at all.
    this.networkIdValidationMode = TrafficNetworkIdValidationMode.fromConfigs(this.trafficType,
      () -> configEntryOption(jaasContextEntries, "traffic_network_id_validation_mode",
      TopicBasedLoginModule.class.getName()));
    this.defaultDataPolicyValidationMode =
      DefaultDataPolicyValidationMode.fromConfigs(() -> configEntryOption(
        jaasContextEntries, "default_data_policy_validation_mode",
        TopicBasedLoginModule.class.getName()));
    this.orgResourceIdValidationMode = OrgResourceIdValidationMode.fromString(
            configEntryOption(jaasContextEntries, "org_resource_id_validation_mode",
                  TopicBasedLoginModule.class.getName()));
    log.debug("TopicBasedPlainSaslAuthenticator initialized with mode: {}, "
            + "networkIdValidationMode:{}, defaultDataPolicyValidationMode:{}, "
            + "orgResourceIdValidationMode:{}",
            this.mode.getText(), this.networkIdValidationMode.name(),
            this.defaultDataPolicyValidationMode.name(),
        this.orgResourceIdValidationMode.getText());
  }

  boolean verifyNetworkId(final MultiTenantSaslConfigEntry userInfo, final String username, final Optional<String> networkId) {
    // Routes are fetched on each call rather than cached, so they follow updates to the routes
    // store.
    TrafficNetworkIdRoutes networkIdRoutes = TrafficNetworkIdRoutesStore.getRoutes(brokerSessionUuid);
    TrafficNetworkIdAuthenticator networkIdAuthenticator =
      new TrafficNetworkIdAuthenticator(networkIdRoutes, networkIdValidationMode,
        errorMessage -> throwAuthException(userInfo, username, errorMessage + " for user name: " + username));
    // The error callback appends the username before reporting through throwAuthException;
    // pluginAuthenticate ignores the boolean result.
    return networkIdAuthenticator.authenticate(networkId, userInfo.logicalClusterId);
  }

  boolean verifyDefaultDataPolicy(final MultiTenantSaslConfigEntry userInfo, final String username, DefaultDataPolicyContext policyContext) {
    // The check runs only when the mode is not NONE and enforcement is on for this session;
    // otherwise it passes at once without any metadata lookup.
    if (defaultDataPolicyValidationMode != DefaultDataPolicyValidationMode.NONE
      && DefaultDataPolicyStore.getDefaultDataPolicyEnforcement(brokerSessionUuid)) {
      BasePhysicalClusterMetadata<?> clusterMetadata =
        BasePhysicalClusterMetadata.getInstance(brokerSessionUuid);
      if (clusterMetadata == null) {
        throwAuthException(userInfo, username, "cluster metadata not found for user name: " + username);
      }
      LogicalClusterMetadata lkcMetadata = clusterMetadata.metadata(userInfo.logicalClusterId);
      if (lkcMetadata == null) {
        throwAuthException(userInfo, username, "logical cluster metadata not found for user name: " + username);
      }
      // A null deny list means no organisation is denied. For example, with a list of ["org-a"]
      // and a cluster owned by "org-a", isOrgDenied is true.
      boolean isOrgDenied = defaultDataPolicyDenyOrgIds != null
              && defaultDataPolicyDenyOrgIds.contains(lkcMetadata.organizationId());
      DefaultDataPolicyAuthenticator defaultDataPolicyAuthenticator =
          new DefaultDataPolicyAuthenticator(defaultDataPolicyValidationMode, requestedSameOrgIds, isOrgDenied,
          lkcMetadata, errorMessage -> throwAuthException(userInfo, username,
          errorMessage + " for user name: " + username),
          allowConnectionFromAllNetworkTypesForPublicCluster, localNetworkType);
      return defaultDataPolicyAuthenticator.authenticate(policyContext);
    }
    return true;
  }

  @Override
  protected void pluginAuthenticate(final MultiTenantSaslConfigEntry userInfo, final PlainSaslCredentials credentials) {
    // The network ID check runs first and the data policy check second; failures surface through
    // the exception callbacks, not through the discarded boolean results.
    verifyNetworkId(userInfo, credentials.username, credentials.networkId);
    // The context combines the client's organisation, network type and whether a TLS peer
    // certificate was presented, plus this session's cross-org-denied sensor.
    verifyDefaultDataPolicy(userInfo, credentials.username,
      new DefaultDataPolicyContext.Builder(credentials.organizationId,
        credentials.networkType, credentials.hasSslPeerCertificate,
        DefaultDataPolicyStore.crossOrgDeniedSensor(brokerSessionUuid)).build());
  }

  @Override
  protected String getAuthFailedMessageForUnknownUser() {
    // The longer message is used only when a store exists and universal API key ingestion is
    // enabled in it.
    return secretsLoader != null && secretsLoader.isUniversalUAKIngestionEnabled()
        ? "Authentication failed. If you are using a Global API key for authentication, please check whether this cluster type is supported: https://docs.example/cloud/current/api.html#section/Authentication"
        : "Authentication failed";
  }

  @Override
  protected String resolveLkcIdForUAK(MultiTenantSaslConfigEntry userInfo,
                                      String username,
                                      Optional<String> sniLogicalClusterId) {
    // A cluster ID taken from SNI takes priority over any lookup.
    if (sniLogicalClusterId.isPresent()) {
      return sniLogicalClusterId.get();
    }

    // For dedicated clusters, look up the single tenant installed
    BasePhysicalClusterMetadata<?> clusterMetadata =
        BasePhysicalClusterMetadata.getInstance(brokerSessionUuid);
    if (clusterMetadata == null) {
      throwAuthException(userInfo, username, "Cluster metadata not available for user: " + username);
    }

    // With no SNI value, the single tenant installed on a dedicated cluster supplies the cluster
    // ID.
    LogicalClusterMetadata dedicatedMetadata =
        clusterMetadata.getTenantMetadataForDedicatedCluster();
    if (dedicatedMetadata == null) {
      throwAuthException(userInfo, username, "No logical cluster found for user: " + username);
    }

    return dedicatedMetadata.logicalClusterId();
  }

  @Override
  protected void verifyOrgResourceId(MultiTenantSaslConfigEntry userInfo, String username) {
    // Check if org verification should be performed
    if (!orgResourceIdValidationMode.shouldVerifyOrg(userInfo.isUniversalApiKey())) {
      return;
    }

    // Extract logical cluster ID
    String lkcId = userInfo.logicalClusterId();
    if (lkcId == null || lkcId.isEmpty()) {
      throwAuthException(userInfo, username, "Logical cluster ID is required for org verification "
              + "for user: " + username);
    }

    // Get cluster metadata
    BasePhysicalClusterMetadata<?> clusterMetadata =
            BasePhysicalClusterMetadata.getInstance(brokerSessionUuid);
    if (clusterMetadata == null) {
      throwAuthException(userInfo, username, "Cluster metadata not available for user: " + username);
    }

    // Get logical cluster metadata
    LogicalClusterMetadata lkcMetadata = clusterMetadata.metadata(lkcId);
    if (lkcMetadata == null) {
      throwAuthException(userInfo, username, "Logical cluster metadata not found for " + lkcId
              + " for user: " + username);
    }

    // Compare Org Resource IDs
    String uakOrgResourceId = userInfo.orgResourceId();
    String lkcOrgResourceId = lkcMetadata.organizationId();
    // A key without an organisation fails even if the cluster's organisation is also null. The
    // comparison is exact, so "org-1" against "org-2" fails.
    if (uakOrgResourceId == null || !uakOrgResourceId.equals(lkcOrgResourceId)) {
      throwAuthException(userInfo, username, "Universal API Key org does not"
              + " match cluster org for user: " + username);
    }
  }

  @Override
  protected MultiTenantSaslSecrets loadSecrets() {
    // Delegates to the shared store, so a store must have been found for this session before
    // secrets are loaded.
    return secretsLoader.load();
  }
}
