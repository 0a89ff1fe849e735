// Stand-in for ClusterLinkConfig: the modes a link runs in.
package io.confluent.link.api;

import java.util.Locale;
import org.apache.kafka.common.errors.InvalidRequestException;

public class ClusterLinkConfig {
    public enum LinkMode {
        SOURCE,
        DESTINATION,
        BIDIRECTIONAL;

        public static LinkMode fromString(String name) {
            try {
                return valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new InvalidRequestException("Unknown link mode " + name);
            }
        }

        public String lowerCaseName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
