// Stand-in for the ControllerListClusterLinks request.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;
import org.apache.kafka.common.Uuid;

public class ControllerListClusterLinksRequestData {
    List<Uuid> linkIds = new ArrayList<>();

    public List<Uuid> linkIds() { return linkIds; }
    public ControllerListClusterLinksRequestData setLinkIds(List<Uuid> v) { linkIds = v; return this; }
}
