// Stand-in for MirrorTopic: a topic that mirrors a remote one over a link.
package io.confluent.link.api;

import org.apache.kafka.common.Uuid;

public record MirrorTopic(String topicName, Uuid linkId, State mirrorState) {
    public enum State {
        MIRROR, PAUSED, STOPPED, FAILED
    }
}
