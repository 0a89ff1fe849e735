// Stand-in for the DeleteClusterLinks request.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;

public class DeleteClusterLinksRequestData {
    List<String> linkNames = new ArrayList<>();
    /**
     * validateOnly has no setter in this stub, so it stays false.
     */
    boolean validateOnly;
    boolean force;

    public List<String> linkNames() { return linkNames; }
    public DeleteClusterLinksRequestData setLinkNames(List<String> v) { linkNames = v; return this; }
    public boolean validateOnly() { return validateOnly; }
    public boolean force() { return force; }
    public DeleteClusterLinksRequestData setForce(boolean v) { force = v; return this; }
}
