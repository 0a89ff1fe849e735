// Stand-in for ClusterLinkDescription: which side opens a link's connections.
package org.apache.kafka.clients.admin;

public class ClusterLinkDescription {
    public enum ConnectionMode {
        INBOUND,
        OUTBOUND
    }
}
