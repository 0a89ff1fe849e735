package io.confluent.kafka.server.plugins.auth;

import java.util.Locale;
import java.util.function.Supplier;

/** NONE checks nothing, LOG only logs a policy violation, ENFORCE rejects it. */
public enum DefaultDataPolicyValidationMode {
  NONE,
  LOG,
  ENFORCE;

  public static DefaultDataPolicyValidationMode fromConfigs(Supplier<String> option) {
    String text = option.get();
    return text == null ? NONE : valueOf(text.toUpperCase(Locale.ROOT));
  }
}
