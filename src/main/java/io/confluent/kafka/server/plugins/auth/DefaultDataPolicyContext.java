/*
 * Carries one connection's organization, network type, certificate flag and cross-org sensor to
 * DefaultDataPolicyAuthenticator.
 */
package io.confluent.kafka.server.plugins.auth;

import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.security.authenticator.SaslInternalConfigs;

/** The connection facts the default data policy is checked against. */
public record DefaultDataPolicyContext(String organizationId, SaslInternalConfigs.NetworkType networkType,
                                       boolean hasSslPeerCertificate, Sensor crossOrgDeniedSensor) {

  /**
   * The builder creates the record eagerly from its constructor arguments, so build returns that
   * same instance on every call.
   */
  public static class Builder {
    private final DefaultDataPolicyContext context;

    public Builder(String organizationId, SaslInternalConfigs.NetworkType networkType,
                   boolean hasSslPeerCertificate, Sensor crossOrgDeniedSensor) {
      this.context = new DefaultDataPolicyContext(organizationId, networkType, hasSslPeerCertificate,
          crossOrgDeniedSensor);
    }

    public DefaultDataPolicyContext build() {
      return context;
    }
  }
}
