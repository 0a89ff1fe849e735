/*
 * Parses one secrets record value into an immutable entry and makes copies of it with a different
 * logical cluster.
 */
package io.confluent.kafka.server.plugins.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * One API key's entry. A secrets record's value holds it as JSON:
 * {"hashed_secret": "SHA-256 of the secret, lower-case hex", "logical_cluster_id": "lkc-...",
 *  "org_resource_id": "...", "universal_api_key": true|false}.
 */
public class MultiTenantSaslConfigEntry {

  /**
   * ObjectMapper is thread-safe once configured, so one instance serves every parse.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  public final String logicalClusterId;
  private final String hashedSecret;
  private final String orgResourceId;
  private final boolean universalApiKey;

  private MultiTenantSaslConfigEntry(String hashedSecret, String logicalClusterId, String orgResourceId,
                                     boolean universalApiKey) {
    this.hashedSecret = hashedSecret;
    this.logicalClusterId = logicalClusterId;
    this.orgResourceId = orgResourceId;
    this.universalApiKey = universalApiKey;
  }

  static MultiTenantSaslConfigEntry fromJson(String json) {
    try {
      // path never returns null: an absent field yields a missing node, so an absent
      // universal_api_key reads as false.
      JsonNode node = MAPPER.readTree(json);
      // A missing hash reads as "", which no password digest matches.
      return new MultiTenantSaslConfigEntry(node.path("hashed_secret").asText(),
          node.path("logical_cluster_id").asText(null), node.path("org_resource_id").asText(null),
          node.path("universal_api_key").asBoolean());
    } catch (IOException e) {
      // Malformed JSON reaches the caller, such as onRecord, as an UncheckedIOException.
      throw new UncheckedIOException(e);
    }
  }

  MultiTenantSaslConfigEntry withLogicalClusterId(String lkcId) {
    // Returns a copy, so the entry held in the secrets map keeps its own cluster id while
    // authenticate resolves a universal key's cluster per attempt.
    return new MultiTenantSaslConfigEntry(hashedSecret, lkcId, orgResourceId, universalApiKey);
  }

  public String logicalClusterId() {
    return logicalClusterId;
  }

  public String orgResourceId() {
    return orgResourceId;
  }

  public boolean isUniversalApiKey() {
    return universalApiKey;
  }

  String hashedSecret() {
    return hashedSecret;
  }
}
