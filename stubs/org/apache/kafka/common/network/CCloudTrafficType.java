// Stand-in for the client library's CCloudTrafficType: the kind of traffic a listener takes.
package org.apache.kafka.common.network;

public enum CCloudTrafficType {
  PUBLIC,
  PRIVATE_NETWORK_ID;

  public boolean carriesNetworkId() {
    return this == PRIVATE_NETWORK_ID;
  }
}
