/*
 * Holds one PLAIN attempt's user name, password and connection facts, and extracts a logical
 * cluster id from its SNI host name.
 */
package io.confluent.kafka.server.plugins.auth;

import java.util.Optional;

import org.apache.kafka.common.security.authenticator.SaslInternalConfigs;

/** What the SASL server knows of one PLAIN attempt. */
public class PlainSaslCredentials {

  public final String username;
  public final String password;
  public final Optional<String> networkId;
  /**
   * May be null, and hasSslPeerCertificate is a separate flag.
   */
  public final String organizationId;
  public final SaslInternalConfigs.NetworkType networkType;
  public final boolean hasSslPeerCertificate;
  public final Optional<String> sniHostName;

  public PlainSaslCredentials(String username, String password, Optional<String> networkId,
                              String organizationId, SaslInternalConfigs.NetworkType networkType,
                              boolean hasSslPeerCertificate, Optional<String> sniHostName) {
    this.username = username;
    this.password = password;
    this.networkId = networkId;
    this.organizationId = organizationId;
    this.networkType = networkType;
    this.hasSslPeerCertificate = hasSslPeerCertificate;
    this.sniHostName = sniHostName;
  }

  // Host names of logical clusters start with their id, e.g. lkc-abc.domain.
  Optional<String> sniLogicalClusterId() {
    // Splits at the first dot only: lkc-a.kafka.example gives lkc-a, a host with no dot is taken
    // whole, and broker.example gives empty because broker lacks the lkc- prefix.
    return sniHostName.map(host -> host.split("\\.", 2)[0]).filter(label -> label.startsWith("lkc-"));
  }
}
