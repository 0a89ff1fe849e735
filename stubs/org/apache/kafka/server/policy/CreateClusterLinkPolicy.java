// Stand-in for CreateClusterLinkPolicy: a plug-in that rejects a link by throwing.
package org.apache.kafka.server.policy;

import java.util.Map;
import java.util.Optional;

public interface CreateClusterLinkPolicy {
    void validate(Optional<String> tenantPrefix, String linkMode, Map<String, String> configs);
}
