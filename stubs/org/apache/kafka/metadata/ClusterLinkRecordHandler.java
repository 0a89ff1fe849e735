// Stand-in for ClusterLinkRecordHandler: turns link records into links and back.
package org.apache.kafka.metadata;

import io.confluent.link.api.ClusterLink;
import io.confluent.link.api.ClusterLinkSwitchoverMetadata;
import io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState;
import io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverType;
import org.apache.kafka.common.metadata.ClusterLinkChangeRecord.ClusterLinkSwitchoverMetadataRecord;
import org.apache.kafka.common.metadata.ClusterLinkRecord;

public class ClusterLinkRecordHandler {
    public static ClusterLink clusterLink(ClusterLinkRecord record) {
        return new ClusterLink(record.clusterLinkName(), record.clusterLinkId(), record.tenantPrefix(),
            record.remoteClusterId(), record.linkMode(),
            record.switchoverMetadata() == null ? null : clusterLinkSwitchoverMetadata(record.switchoverMetadata()));
    }

    public static ClusterLinkSwitchoverMetadata clusterLinkSwitchoverMetadata(ClusterLinkSwitchoverMetadataRecord record) {
        return new ClusterLinkSwitchoverMetadata(SwitchoverType.fromValue(record.switchoverType()),
            record.switchoverTimestamp(), SwitchoverState.fromValue(record.switchoverState()), record.errorCode(),
            record.errorMessage(), record.controlPlaneTimestamp(), record.switchoverPairId(), record.generation());
    }

    public static ClusterLinkRecord clusterLinkRecord(ClusterLink link) {
        return new ClusterLinkRecord()
            .setClusterLinkName(link.linkName())
            .setClusterLinkId(link.linkId())
            .setRemoteClusterId(link.remoteClusterId())
            .setTenantPrefix(link.tenantPrefix().orElse(null))
            .setLinkMode(link.linkMode().toString())
            .setSwitchoverMetadata(link.switchoverMetadata().map(m -> new ClusterLinkSwitchoverMetadataRecord()
                .setSwitchoverType(m.switchoverType().value())
                .setSwitchoverTimestamp(m.switchoverTimestamp())
                .setSwitchoverState(m.switchoverState().value())
                .setErrorCode(m.errorCode())
                .setErrorMessage(m.errorMessage())
                .setControlPlaneTimestamp(m.controlPlaneTimestamp())
                .setSwitchoverPairId(m.switchoverPairId())
                .setGeneration(m.generation())).orElse(null));
    }
}
