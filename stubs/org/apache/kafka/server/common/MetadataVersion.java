// Stand-in for MetadataVersion: the versions that differ for cluster links.
package org.apache.kafka.server.common;

public enum MetadataVersion {
    CLUSTER_LINKS,
    CLUSTER_LINK_SWITCHOVER;

    public static final MetadataVersion LATEST = CLUSTER_LINK_SWITCHOVER;

    public boolean isSwitchoverMetadataSupported() {
        return compareTo(CLUSTER_LINK_SWITCHOVER) >= 0;
    }

    // Version 1 of ClusterLinkChangeRecord is the one that carries switchover metadata.
    public short clusterLinkChangeRecordVersion() {
        return (short) (isSwitchoverMetadataSupported() ? 1 : 0);
    }
}
