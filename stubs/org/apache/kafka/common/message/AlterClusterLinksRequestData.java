// Stand-in for the AlterClusterLinks request; its defaults mean "unchanged".
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;
import org.apache.kafka.common.Uuid;

public class AlterClusterLinksRequestData {
    List<AlterClusterLinkData> alterClusterLinks = new ArrayList<>();

    public List<AlterClusterLinkData> alterClusterLinks() { return alterClusterLinks; }
    public AlterClusterLinksRequestData setAlterClusterLinks(List<AlterClusterLinkData> v) { alterClusterLinks = v; return this; }

    /**
     * switchoverType, switchoverTimestamp, errorCode, errorMessage and controlPlaneTimestamp have
     * no setters here, so they keep the defaults below. A generated message has a setter for each
     * of its fields.
     */
    public static class AlterClusterLinkData {
        Uuid linkId;
        byte alterClusterLinkOp;
        byte switchoverType;
        long switchoverTimestamp = -1L;
        byte switchoverState;
        short errorCode = -1;
        String errorMessage = "unchanged";
        long controlPlaneTimestamp = -1L;
        String switchoverPairId = "";
        long generation = -1L;

        public Uuid linkId() { return linkId; }
        public AlterClusterLinkData setLinkId(Uuid v) { linkId = v; return this; }
        public byte alterClusterLinkOp() { return alterClusterLinkOp; }
        public AlterClusterLinkData setAlterClusterLinkOp(byte v) { alterClusterLinkOp = v; return this; }
        public byte switchoverType() { return switchoverType; }
        public long switchoverTimestamp() { return switchoverTimestamp; }
        public byte switchoverState() { return switchoverState; }
        public AlterClusterLinkData setSwitchoverState(byte v) { switchoverState = v; return this; }
        public short errorCode() { return errorCode; }
        public String errorMessage() { return errorMessage; }
        public long controlPlaneTimestamp() { return controlPlaneTimestamp; }
        public String switchoverPairId() { return switchoverPairId; }
        public AlterClusterLinkData setSwitchoverPairId(String v) { switchoverPairId = v; return this; }
        public long generation() { return generation; }
        public AlterClusterLinkData setGeneration(long v) { generation = v; return this; }
    }
}
