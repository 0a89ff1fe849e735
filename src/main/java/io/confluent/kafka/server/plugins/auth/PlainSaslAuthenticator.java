/*
 * Authenticates one PLAIN attempt against the loaded API key entries. It looks up the user name
 * and checks the password digest against the stored hash, with two caches in front of the
 * comparison. It then settles the logical cluster, resolving it per attempt for universal keys and
 * checking it against SNI for other keys, runs the organization and subclass checks, and returns
 * "cluster/user" as the principal. Each failing step throws SaslAuthenticationException, so a step
 * runs only once every earlier one has passed. Subclasses supply the secrets, the unknown-user
 * message, universal key resolution, the organization and plug-in checks, and the SNI mode field.
 */
package io.confluent.kafka.server.plugins.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.kafka.common.errors.SaslAuthenticationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the broker's SASL PLAIN server calls for each attempt: checks the API key against the
 * loaded secrets and returns the connection's multi-tenant principal.
 */
public abstract class PlainSaslAuthenticator {

  private static final String AUTH_FAILED = "Authentication failed";

  // Per "user name:password digest", the stored hash the check passed or failed against.
  protected static final Map<String, String> SUCCESSFUL_AUTH_CACHE = new ConcurrentHashMap<>();
  protected static final Map<String, String> FAILED_AUTH_CACHE = new ConcurrentHashMap<>();

  protected final Logger log = LoggerFactory.getLogger(getClass());
  private final Map<String, String> successfulAuthCache;
  private final Map<String, String> failedAuthCache;
  /**
   * While this is null, authenticate skips the SNI comparison.
   */
  protected SniValidationMode mode;

  protected PlainSaslAuthenticator(Map<String, String> successfulAuthCache, Map<String, String> failedAuthCache) {
    this.successfulAuthCache = successfulAuthCache;
    this.failedAuthCache = failedAuthCache;
  }

  public abstract void initialize(List<AppConfigurationEntry> jaasContextEntries);

  protected abstract MultiTenantSaslSecrets loadSecrets();

  protected abstract String getAuthFailedMessageForUnknownUser();

  protected abstract String resolveLkcIdForUAK(MultiTenantSaslConfigEntry userInfo, String username,
                                               Optional<String> sniLogicalClusterId);

  protected abstract void verifyOrgResourceId(MultiTenantSaslConfigEntry userInfo, String username);

  protected abstract void pluginAuthenticate(MultiTenantSaslConfigEntry userInfo, PlainSaslCredentials credentials);

  public String authenticate(PlainSaslCredentials credentials) {
    String username = credentials.username;
    // Looks up the current entry on every attempt, so a rotated or deleted key takes effect at the
    // next load.
    MultiTenantSaslConfigEntry userInfo = loadSecrets().entries().get(username);
    if (userInfo == null) {
      throw new SaslAuthenticationException(getAuthFailedMessageForUnknownUser());
    }
    verifyPassword(userInfo, username, credentials.password);
    Optional<String> sniLogicalClusterId = credentials.sniLogicalClusterId();
    // Universal keys take their cluster from resolveLkcIdForUAK and skip the SNI comparison, which
    // applies only to other keys whose SNI host carries an lkc- label.
    if (userInfo.isUniversalApiKey()) {
      userInfo = userInfo.withLogicalClusterId(resolveLkcIdForUAK(userInfo, username, sniLogicalClusterId));
    } else if (mode == SniValidationMode.VALIDATE_LKC_ID && sniLogicalClusterId.isPresent()
        && !sniLogicalClusterId.get().equals(userInfo.logicalClusterId)) {
      throwAuthException(userInfo, username, "SNI logical cluster " + sniLogicalClusterId.get()
          + " does not match the API key's for user name: " + username);
    }
    verifyOrgResourceId(userInfo, username);
    pluginAuthenticate(userInfo, credentials);
    // E.g. user key-a on cluster lkc-a gives lkc-a/key-a.
    return multiTenantPrincipal(username, userInfo);
  }

  private void verifyPassword(MultiTenantSaslConfigEntry userInfo, String username, String password) {
    String digest = sha256Hex(password);
    // The key holds the digest, not the password itself.
    String cacheKey = username + ":" + digest;
    String hash = userInfo.hashedSecret();
    // A cached result only counts while the entry still holds the hash it was reached with.
    if (hash.equals(failedAuthCache.get(cacheKey))) {
      throwAuthException(userInfo, username, AUTH_FAILED);
    }
    if (!hash.equals(successfulAuthCache.get(cacheKey))) {
      // MessageDigest.isEqual does not stop at the first differing byte. Both sides are compared
      // as text, so a stored hash in upper-case hex never matches the lower-case digest.
      if (!MessageDigest.isEqual(digest.getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8))) {
        failedAuthCache.put(cacheKey, hash);
        throwAuthException(userInfo, username, AUTH_FAILED);
      }
      successfulAuthCache.put(cacheKey, hash);
    }
  }

  protected void throwAuthException(MultiTenantSaslConfigEntry userInfo, String username, String message) {
    log.debug("Authentication of user name {} for logical cluster {} failed: {}", username,
        userInfo.logicalClusterId, message);
    // Always throws, so a caller continues only if the check passed.
    throw new SaslAuthenticationException(message);
  }

  protected static String configEntryOption(List<AppConfigurationEntry> entries, String option,
                                            String loginModuleName) {
    for (AppConfigurationEntry entry : entries) {
      if (loginModuleName.equals(entry.getLoginModuleName())) {
        return (String) entry.getOptions().get(option);
      }
    }
    return null;
  }

  static String multiTenantPrincipal(String username, MultiTenantSaslConfigEntry userInfo) {
    return userInfo.logicalClusterId + "/" + username;
  }

  static String sha256Hex(String secret) {
    try {
      // Produces 64 lower-case hex characters, the form stored in hashed_secret.
      return HexFormat.of().formatHex(
          MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform is required to provide SHA-256, so this is not expected to happen.
      throw new IllegalStateException(e);
    }
  }
}
