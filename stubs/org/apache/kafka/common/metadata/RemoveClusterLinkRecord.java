// Stand-in for RemoveClusterLinkRecord: a link's removal.
package org.apache.kafka.common.metadata;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.protocol.ApiMessage;

public class RemoveClusterLinkRecord implements ApiMessage {
    String clusterLinkName;
    Uuid clusterLinkId;

    public String clusterLinkName() { return clusterLinkName; }
    public RemoveClusterLinkRecord setClusterLinkName(String v) { clusterLinkName = v; return this; }
    public Uuid clusterLinkId() { return clusterLinkId; }
    public RemoveClusterLinkRecord setClusterLinkId(Uuid v) { clusterLinkId = v; return this; }
}
