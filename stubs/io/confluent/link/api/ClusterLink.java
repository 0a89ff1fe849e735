// Stand-in for ClusterLink: a link as the controller holds it.
package io.confluent.link.api;

import java.util.Optional;
import org.apache.kafka.common.Uuid;

public record ClusterLink(String linkName, Uuid linkId, Optional<String> tenantPrefix, String remoteClusterId,
                          ClusterLinkConfig.LinkMode linkMode, Optional<ClusterLinkSwitchoverMetadata> switchoverMetadata) {

    public ClusterLink(String linkName, Uuid linkId, String tenantPrefix, String remoteClusterId, String linkMode) {
        this(linkName, linkId, tenantPrefix, remoteClusterId, linkMode, null);
    }

    public ClusterLink(String linkName, Uuid linkId, String tenantPrefix, String remoteClusterId, String linkMode,
                       ClusterLinkSwitchoverMetadata switchoverMetadata) {
        this(linkName, linkId, Optional.ofNullable(tenantPrefix), remoteClusterId,
            ClusterLinkConfig.LinkMode.fromString(linkMode), Optional.ofNullable(switchoverMetadata));
    }
}
