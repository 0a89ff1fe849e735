// Stand-in for the CreateClusterLinks response.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;
import org.apache.kafka.common.Uuid;

public class CreateClusterLinksResponseData {
    List<EntryData> entries = new ArrayList<>();

    public List<EntryData> entries() { return entries; }
    public CreateClusterLinksResponseData setEntries(List<EntryData> v) { entries = v; return this; }

    public static class EntryData {
        String linkName;
        Uuid linkId;
        short errorCode;
        String errorMessage;

        public String linkName() { return linkName; }
        public EntryData setLinkName(String v) { linkName = v; return this; }
        public Uuid linkId() { return linkId; }
        public EntryData setLinkId(Uuid v) { linkId = v; return this; }
        public short errorCode() { return errorCode; }
        public EntryData setErrorCode(short v) { errorCode = v; return this; }
        public String errorMessage() { return errorMessage; }
        public EntryData setErrorMessage(String v) { errorMessage = v; return this; }
    }
}
