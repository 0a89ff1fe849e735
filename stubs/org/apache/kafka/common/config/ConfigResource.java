// Stand-in for ConfigResource, with the CLUSTER_LINK type.
package org.apache.kafka.common.config;

public record ConfigResource(Type type, String name) {
    public enum Type {
        CLUSTER_LINK
    }
}
