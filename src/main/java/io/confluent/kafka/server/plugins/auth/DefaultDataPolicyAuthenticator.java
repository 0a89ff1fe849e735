/*
 * Applies three connection checks for one logical cluster in turn and stops at the first that
 * fails. The first rejects a non-public connection to a public cluster, the second an intranet
 * connection from a denied organization, and the third a certificate-bearing connection from
 * another organization to one listed as same-org only. Each failure goes through the shared
 * violation helper, which returns false and either calls onError (ENFORCE) or logs a warning
 * (LOG); NONE skips every check.
 */
package io.confluent.kafka.server.plugins.auth;

import java.util.Collection;
import java.util.function.Consumer;

import org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType;
import org.apache.kafka.server.multitenant.LogicalClusterMetadata;

/** Checks a connection against the default data policy of the logical cluster it reaches. */
public class DefaultDataPolicyAuthenticator {

  private final DefaultDataPolicyValidationMode mode;
  private final Collection<String> requestedSameOrgIds;
  private final boolean isOrgDenied;
  private final LogicalClusterMetadata lkcMetadata;
  private final Consumer<String> onError;
  private final Boolean allowConnectionFromAllNetworkTypesForPublicCluster;
  // The network type of this cluster, as opposed to that of the connection.
  private final NetworkType localNetworkType;

  public DefaultDataPolicyAuthenticator(DefaultDataPolicyValidationMode mode, Collection<String> requestedSameOrgIds,
                                        boolean isOrgDenied, LogicalClusterMetadata lkcMetadata,
                                        Consumer<String> onError,
                                        Boolean allowConnectionFromAllNetworkTypesForPublicCluster,
                                        NetworkType localNetworkType) {
    this.mode = mode;
    this.requestedSameOrgIds = requestedSameOrgIds;
    this.isOrgDenied = isOrgDenied;
    this.lkcMetadata = lkcMetadata;
    this.onError = onError;
    this.allowConnectionFromAllNetworkTypesForPublicCluster = allowConnectionFromAllNetworkTypesForPublicCluster;
    this.localNetworkType = localNetworkType;
  }

  public boolean authenticate(DefaultDataPolicyContext context) {
    if (mode == DefaultDataPolicyValidationMode.NONE) {
      return true;
    }
    String orgId = lkcMetadata.organizationId();
    // Boolean.TRUE.equals treats a null flag as false, so a PRIVATE connection to a PUBLIC cluster
    // with the flag null is a violation.
    if (localNetworkType == NetworkType.PUBLIC && context.networkType() != NetworkType.PUBLIC
        && !Boolean.TRUE.equals(allowConnectionFromAllNetworkTypesForPublicCluster)) {
      return violation(context.networkType() + " connection to a public cluster is denied");
    }
    if (context.networkType() == NetworkType.INTRANET && isOrgDenied) {
      return violation("Intranet connection is denied for organization " + orgId);
    }
    // Only connections with a client certificate are compared: with org-a listed and a certificate
    // org of org-b, or none at all, the check fails.
    if (context.hasSslPeerCertificate() && requestedSameOrgIds.contains(orgId)
        && !orgId.equals(context.organizationId())) {
      // The sensor is recorded before violation is called, so it counts in LOG mode as well as in
      // ENFORCE.
      context.crossOrgDeniedSensor().record();
      return violation("Connection from organization " + context.organizationId() + " to organization "
          + orgId + " is denied");
    }
    return true;
  }

  private boolean violation(String message) {
    // Returns false in LOG mode too; only the onError call depends on ENFORCE.
    return TrafficNetworkIdAuthenticator.violation(mode == DefaultDataPolicyValidationMode.ENFORCE, message, onError);
  }
}
