// Stand-in for the ControllerListClusterLinks response.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;
import org.apache.kafka.common.Uuid;

public class ControllerListClusterLinksResponseData {
    List<LinkData> links = new ArrayList<>();
    short errorCode;
    String errorMessage;

    public List<LinkData> links() { return links; }
    public ControllerListClusterLinksResponseData setLinks(List<LinkData> v) { links = v; return this; }
    public short errorCode() { return errorCode; }
    public ControllerListClusterLinksResponseData setErrorCode(short v) { errorCode = v; return this; }
    public ControllerListClusterLinksResponseData setErrorMessage(String v) { errorMessage = v; return this; }

    public static class LinkData {
        short errorCode;
        String errorMessage;
        String linkName;
        Uuid linkId;
        /**
         * localClusterId and remoteClusterId can be set but not read back in this stub, while a
         * generated message has a getter for each of its fields.
         */
        String localClusterId;
        String remoteClusterId;
        String linkMode;

        public short errorCode() { return errorCode; }
        public LinkData setErrorCode(short v) { errorCode = v; return this; }
        public String errorMessage() { return errorMessage; }
        public LinkData setErrorMessage(String v) { errorMessage = v; return this; }
        public String linkName() { return linkName; }
        public LinkData setLinkName(String v) { linkName = v; return this; }
        public Uuid linkId() { return linkId; }
        public LinkData setLinkId(Uuid v) { linkId = v; return this; }
        public LinkData setLocalClusterId(String v) { localClusterId = v; return this; }
        public LinkData setRemoteClusterId(String v) { remoteClusterId = v; return this; }
        public String linkMode() { return linkMode; }
        public LinkData setLinkMode(String v) { linkMode = v; return this; }
    }
}
