// Stand-in for ClusterLinkRecord: a link, with its switchover metadata (null when none).
package org.apache.kafka.common.metadata;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.metadata.ClusterLinkChangeRecord.ClusterLinkSwitchoverMetadataRecord;
import org.apache.kafka.common.protocol.ApiMessage;

public class ClusterLinkRecord implements ApiMessage {
    String clusterLinkName;
    Uuid clusterLinkId;
    String remoteClusterId;
    String tenantPrefix;
    String linkMode;
    ClusterLinkSwitchoverMetadataRecord switchoverMetadata;

    public String clusterLinkName() { return clusterLinkName; }
    public ClusterLinkRecord setClusterLinkName(String v) { clusterLinkName = v; return this; }
    public Uuid clusterLinkId() { return clusterLinkId; }
    public ClusterLinkRecord setClusterLinkId(Uuid v) { clusterLinkId = v; return this; }
    public String remoteClusterId() { return remoteClusterId; }
    public ClusterLinkRecord setRemoteClusterId(String v) { remoteClusterId = v; return this; }
    public String tenantPrefix() { return tenantPrefix; }
    public ClusterLinkRecord setTenantPrefix(String v) { tenantPrefix = v; return this; }
    public String linkMode() { return linkMode; }
    public ClusterLinkRecord setLinkMode(String v) { linkMode = v; return this; }
    public ClusterLinkSwitchoverMetadataRecord switchoverMetadata() { return switchoverMetadata; }
    public ClusterLinkRecord setSwitchoverMetadata(ClusterLinkSwitchoverMetadataRecord v) { switchoverMetadata = v; return this; }
}
