// Stand-in for the server's LogicalClusterMetadata: a logical cluster and the organization that owns it.
package org.apache.kafka.server.multitenant;

public record LogicalClusterMetadata(String logicalClusterId, String organizationId) {
}
