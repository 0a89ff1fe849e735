// Stand-in for the AlterClusterLinks response.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;
import org.apache.kafka.common.Uuid;

public class AlterClusterLinksResponseData {
    List<AlterClusterLinkResult> alterClusterLinkResults = new ArrayList<>();
    /**
     * Here errorCode, like each result's linkId, can be set but not read back, while a generated
     * message has a getter for each of its fields.
     */
    short errorCode;

    public List<AlterClusterLinkResult> alterClusterLinkResults() { return alterClusterLinkResults; }
    public AlterClusterLinksResponseData setAlterClusterLinkResults(List<AlterClusterLinkResult> v) { alterClusterLinkResults = v; return this; }
    public AlterClusterLinksResponseData setErrorCode(short v) { errorCode = v; return this; }

    public static class AlterClusterLinkResult {
        Uuid linkId;
        short errorCode;
        String errorMessage;

        public AlterClusterLinkResult setLinkId(Uuid v) { linkId = v; return this; }
        public short errorCode() { return errorCode; }
        public AlterClusterLinkResult setErrorCode(short v) { errorCode = v; return this; }
        public String errorMessage() { return errorMessage; }
        public AlterClusterLinkResult setErrorMessage(String v) { errorMessage = v; return this; }
    }
}
