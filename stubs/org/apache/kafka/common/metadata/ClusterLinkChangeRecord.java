// Stand-in for ClusterLinkChangeRecord: a change of a link's switchover metadata.
package org.apache.kafka.common.metadata;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.protocol.ApiMessage;

public class ClusterLinkChangeRecord implements ApiMessage {
    String clusterLinkName;
    Uuid clusterLinkId;
    /**
     * remoteClusterId and linkMode can be set but not read back here, while a generated record has
     * a getter for each of its fields.
     */
    String remoteClusterId;
    String tenantPrefix;
    String linkMode;
    ClusterLinkSwitchoverMetadataRecord switchoverMetadata;

    public String clusterLinkName() { return clusterLinkName; }
    public ClusterLinkChangeRecord setClusterLinkName(String v) { clusterLinkName = v; return this; }
    public Uuid clusterLinkId() { return clusterLinkId; }
    public ClusterLinkChangeRecord setClusterLinkId(Uuid v) { clusterLinkId = v; return this; }
    public ClusterLinkChangeRecord setRemoteClusterId(String v) { remoteClusterId = v; return this; }
    public String tenantPrefix() { return tenantPrefix; }
    public ClusterLinkChangeRecord setTenantPrefix(String v) { tenantPrefix = v; return this; }
    public ClusterLinkChangeRecord setLinkMode(String v) { linkMode = v; return this; }
    public ClusterLinkSwitchoverMetadataRecord switchoverMetadata() { return switchoverMetadata; }
    public ClusterLinkChangeRecord setSwitchoverMetadata(ClusterLinkSwitchoverMetadataRecord v) { switchoverMetadata = v; return this; }

    public static class ClusterLinkSwitchoverMetadataRecord {
        byte switchoverType;
        long switchoverTimestamp;
        byte switchoverState;
        short errorCode;
        String errorMessage;
        long controlPlaneTimestamp;
        String switchoverPairId;
        long generation;
        boolean isDeleted;

        public byte switchoverType() { return switchoverType; }
        public ClusterLinkSwitchoverMetadataRecord setSwitchoverType(byte v) { switchoverType = v; return this; }
        public long switchoverTimestamp() { return switchoverTimestamp; }
        public ClusterLinkSwitchoverMetadataRecord setSwitchoverTimestamp(long v) { switchoverTimestamp = v; return this; }
        public byte switchoverState() { return switchoverState; }
        public ClusterLinkSwitchoverMetadataRecord setSwitchoverState(byte v) { switchoverState = v; return this; }
        public short errorCode() { return errorCode; }
        public ClusterLinkSwitchoverMetadataRecord setErrorCode(short v) { errorCode = v; return this; }
        public String errorMessage() { return errorMessage; }
        public ClusterLinkSwitchoverMetadataRecord setErrorMessage(String v) { errorMessage = v; return this; }
        public long controlPlaneTimestamp() { return controlPlaneTimestamp; }
        public ClusterLinkSwitchoverMetadataRecord setControlPlaneTimestamp(long v) { controlPlaneTimestamp = v; return this; }
        public String switchoverPairId() { return switchoverPairId; }
        public ClusterLinkSwitchoverMetadataRecord setSwitchoverPairId(String v) { switchoverPairId = v; return this; }
        public long generation() { return generation; }
        public ClusterLinkSwitchoverMetadataRecord setGeneration(long v) { generation = v; return this; }
        public boolean isDeleted() { return isDeleted; }
        public ClusterLinkSwitchoverMetadataRecord setIsDeleted(boolean v) { isDeleted = v; return this; }
    }
}
