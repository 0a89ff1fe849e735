package io.confluent.kafka.server.plugins.auth;

import java.util.Map;

/** The loaded API key entries by user name. */
public record MultiTenantSaslSecrets(Map<String, MultiTenantSaslConfigEntry> entries) {
}
