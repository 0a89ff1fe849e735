package io.confluent.kafka.server.plugins.auth;

import java.util.Locale;

/** Which keys must belong to the organization of the logical cluster they are used on. */
public enum OrgResourceIdValidationMode {
  NONE,
  UNIVERSAL_API_KEYS,
  ALL;

  public static OrgResourceIdValidationMode fromString(String text) {
    return text == null ? NONE : valueOf(text.toUpperCase(Locale.ROOT));
  }

  public String getText() {
    return name().toLowerCase(Locale.ROOT);
  }

  public boolean shouldVerifyOrg(boolean isUniversalApiKey) {
    return this == ALL || this == UNIVERSAL_API_KEYS && isUniversalApiKey;
  }
}
