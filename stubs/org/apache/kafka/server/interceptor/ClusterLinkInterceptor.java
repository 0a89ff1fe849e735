// Stand-in for ClusterLinkInterceptor: a policy that tracks the links it let in.
package org.apache.kafka.server.interceptor;

import java.util.Optional;
import java.util.Set;
import org.apache.kafka.common.Uuid;

public interface ClusterLinkInterceptor {
    void linkAdded(Uuid linkId, Optional<String> tenantPrefix, String linkMode);

    void linkDeleted(Uuid linkId);

    Set<Uuid> links();
}
