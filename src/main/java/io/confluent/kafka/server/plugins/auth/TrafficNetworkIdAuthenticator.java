package io.confluent.kafka.server.plugins.auth;

import java.util.Optional;
import java.util.function.Consumer;

import org.apache.kafka.server.traffic.TrafficNetworkIdRoutes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Checks that a connection's network id is routed to the logical cluster of its key. */
public class TrafficNetworkIdAuthenticator {

  private static final Logger LOG = LoggerFactory.getLogger(TrafficNetworkIdAuthenticator.class);

  private final TrafficNetworkIdRoutes routes;
  private final TrafficNetworkIdValidationMode mode;
  private final Consumer<String> onError;

  public TrafficNetworkIdAuthenticator(TrafficNetworkIdRoutes routes, TrafficNetworkIdValidationMode mode,
                                       Consumer<String> onError) {
    this.routes = routes;
    this.mode = mode;
    this.onError = onError;
  }

  public boolean authenticate(Optional<String> networkId, String lkcId) {
    if (mode == TrafficNetworkIdValidationMode.NONE
        || networkId.isPresent() && routes != null && routes.isRouted(networkId.get(), lkcId)) {
      return true;
    }
    return violation(mode == TrafficNetworkIdValidationMode.ENFORCE,
        "Network id " + networkId.orElse("(none)") + " is not routed to " + lkcId, onError);
  }

  // Shared with the data-policy check: enforced violations go to the error callback, others are logged.
  static boolean violation(boolean enforce, String message, Consumer<String> onError) {
    if (enforce) {
      onError.accept(message);
    } else {
      LOG.warn(message);
    }
    return false;
  }
}
