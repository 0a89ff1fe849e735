// Stand-in for KafkaPrincipal: who makes a request.
package org.apache.kafka.common.security.auth;

public record KafkaPrincipal(String principalType, String name) {
}
