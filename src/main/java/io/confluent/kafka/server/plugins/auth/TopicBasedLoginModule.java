package io.confluent.kafka.server.plugins.auth;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

/**
 * Names the JAAS entry that holds the plug-in's options. The broker's SASL server authenticates,
 * so this module logs nobody in by itself.
 */
public class TopicBasedLoginModule implements LoginModule {

  @Override
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
                         Map<String, ?> options) {
  }

  @Override
  public boolean login() {
    return true;
  }

  @Override
  public boolean commit() {
    return true;
  }

  @Override
  public boolean abort() {
    return false;
  }

  @Override
  public boolean logout() {
    return true;
  }
}
