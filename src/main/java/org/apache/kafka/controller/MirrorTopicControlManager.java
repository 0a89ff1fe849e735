/*
 * Keeps an in-memory map from topic id to mirror topic and answers queries by cluster link: the
 * ids or names mirrored over a link, optionally leaving out stopped mirrors, and a lookup by topic
 * name. Unlinking drops every entry whose link id matches.
 */
package org.apache.kafka.controller;

import io.confluent.link.api.MirrorTopic;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.kafka.common.Uuid;

public class MirrorTopicControlManager {
    private final Map<Uuid, MirrorTopic> mirrorTopics = new HashMap<>();

    public void addMirrorTopic(Uuid topicId, MirrorTopic mirrorTopic) {
        mirrorTopics.put(topicId, mirrorTopic);
    }

    public Set<String> topicsInUse(Uuid linkId) {
        // Asks topicIdsForClusterLinkId with stopped mirrors kept and maps each id back to its
        // name, so two ids with the same name give one entry.
        return topicIdsForClusterLinkId(linkId, false).stream()
            .map(topicId -> mirrorTopics.get(topicId).topicName())
            .collect(Collectors.toSet());
    }

    public Set<Uuid> topicIdsForClusterLinkId(Uuid linkId, boolean excludeStopped) {
        return mirrorTopics.entrySet().stream()
            .filter(entry -> entry.getValue().linkId().equals(linkId))
            .filter(entry -> !excludeStopped || entry.getValue().mirrorState() != MirrorTopic.State.STOPPED)
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
    }

    // The id alone picks the link's topics.
    public void unLinkMirrorTopics(Uuid linkId, String linkName) {
        mirrorTopics.values().removeIf(mirrorTopic -> mirrorTopic.linkId().equals(linkId));
    }

    public Optional<MirrorTopic> mirrorTopic(String topicName) {
        // A linear scan; if several mirrors share the name, the HashMap's iteration order decides
        // which one is returned.
        return mirrorTopics.values().stream()
            .filter(mirrorTopic -> mirrorTopic.topicName().equals(topicName))
            .findFirst();
    }
}
