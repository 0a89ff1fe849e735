package io.confluent.kafka.server.plugins.auth;

import java.util.Locale;

/** VALIDATE_LKC_ID rejects a key whose logical cluster differs from the one named by SNI. */
public enum SniValidationMode {
  NONE,
  VALIDATE_LKC_ID;

  public static SniValidationMode fromString(String text) {
    return text == null ? NONE : valueOf(text.toUpperCase(Locale.ROOT));
  }

  public String getText() {
    return name().toLowerCase(Locale.ROOT);
  }
}
