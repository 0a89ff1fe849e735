// Stand-in for ClusterLinkUtils: the rules on link names and internal topics.
package io.confluent.link.api;

import java.util.Optional;
import org.apache.kafka.common.errors.InvalidRequestException;

public class ClusterLinkUtils {
    private static final String KSQL_TOPIC_PREFIX = "_confluent-ksql-";

    public static void validateLinkNameOrThrow(Optional<String> tenantPrefix, String linkName) {
        if (linkName == null || !linkName.matches("[a-zA-Z0-9._-]+")) {
            throw new InvalidRequestException("Cluster link name '" + linkName + "' is not of [a-zA-Z0-9._-]+");
        }
        if (tenantPrefix.isPresent() && !linkName.startsWith(tenantPrefix.get())) {
            throw new InvalidRequestException("Cluster link name " + linkName + " lacks the tenant prefix " + tenantPrefix.get());
        }
    }

    public static boolean isKsqlOrKstreamsInternalTopic(String unprefixedName) {
        return unprefixedName.startsWith(KSQL_TOPIC_PREFIX)
            || unprefixedName.endsWith("-changelog") || unprefixedName.endsWith("-repartition");
    }

    public static boolean isConfluentInternalTopic(String topicName, int prefixLength) {
        String unprefixedName = topicName.substring(prefixLength);
        return unprefixedName.startsWith("_confluent") && !unprefixedName.startsWith(KSQL_TOPIC_PREFIX);
    }
}
