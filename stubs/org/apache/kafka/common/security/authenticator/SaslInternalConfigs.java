// Stand-in for the client library's SaslInternalConfigs: the network types a connection comes from.
package org.apache.kafka.common.security.authenticator;

public final class SaslInternalConfigs {
  public enum NetworkType { PUBLIC, PRIVATE, INTRANET }
}
