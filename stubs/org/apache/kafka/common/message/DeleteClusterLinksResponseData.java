// Stand-in for the DeleteClusterLinks response.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;

public class DeleteClusterLinksResponseData {
    List<EntryData> entries = new ArrayList<>();

    public List<EntryData> entries() { return entries; }
    public DeleteClusterLinksResponseData setEntries(List<EntryData> v) { entries = v; return this; }

    public static class EntryData {
        String linkName;
        short errorCode;
        String errorMessage;

        public String linkName() { return linkName; }
        public EntryData setLinkName(String v) { linkName = v; return this; }
        public short errorCode() { return errorCode; }
        public EntryData setErrorCode(short v) { errorCode = v; return this; }
        public String errorMessage() { return errorMessage; }
        public EntryData setErrorMessage(String v) { errorMessage = v; return this; }
    }
}
