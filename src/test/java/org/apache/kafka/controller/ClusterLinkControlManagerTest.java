/*
 * Drives ClusterLinkControlManager through its request methods and feeds the records each one
 * returns back through replay, so every check sees the state those records produce. The manager
 * shares the configuration, mirror topic and feature managers held in fields, starts at the latest
 * metadata version, appends every id it reports through its two callbacks to unlinked, and treats
 * the topics set as the cluster's topics. The helpers send one entry per request and return that
 * entry's error, which keeps each case to a single assertion.
 */
package org.apache.kafka.controller;

import static io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState.ACTIVE;
import static io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState.INACTIVE;
import static io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState.PASSIVE;
import static io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState.PENDING_ACTIVE;
import static io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState.PENDING_PASSIVE;
import static io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState.UNKNOWN;
import static org.apache.kafka.clients.admin.AlterClusterLinkOp.CREATE;
import static org.apache.kafka.clients.admin.AlterClusterLinkOp.DELETE;
import static org.apache.kafka.clients.admin.AlterClusterLinkOp.UPDATE;
import static org.apache.kafka.common.protocol.Errors.CLUSTER_LINK_EXISTS;
import static org.apache.kafka.common.protocol.Errors.CLUSTER_LINK_IN_USE;
import static org.apache.kafka.common.protocol.Errors.CLUSTER_LINK_NOT_FOUND;
import static org.apache.kafka.common.protocol.Errors.INVALID_REQUEST;
import static org.apache.kafka.common.protocol.Errors.NONE;
import static org.apache.kafka.common.protocol.Errors.POLICY_VIOLATION;
import static org.apache.kafka.common.protocol.Errors.UNSUPPORTED_VERSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState;
import io.confluent.link.api.MirrorTopic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.kafka.clients.admin.AlterClusterLinkOp;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.message.AlterClusterLinksRequestData;
import org.apache.kafka.common.message.AlterClusterLinksRequestData.AlterClusterLinkData;
import org.apache.kafka.common.message.ControllerListClusterLinksRequestData;
import org.apache.kafka.common.message.CreateClusterLinksRequestData;
import org.apache.kafka.common.message.CreateClusterLinksRequestData.ConfigData;
import org.apache.kafka.common.message.CreateClusterLinksRequestData.EntryData;
import org.apache.kafka.common.message.DeleteClusterLinksRequestData;
import org.apache.kafka.common.metadata.ClusterLinkChangeRecord;
import org.apache.kafka.common.metadata.ClusterLinkRecord;
import org.apache.kafka.common.metadata.ConfigRecord;
import org.apache.kafka.common.metadata.RemoveClusterLinkRecord;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.server.common.MetadataVersion;
import org.apache.kafka.server.interceptor.ClusterLinkInterceptor;
import org.apache.kafka.server.policy.CreateClusterLinkPolicy;
import org.apache.kafka.timeline.SnapshotRegistry;
import org.junit.jupiter.api.Test;

class ClusterLinkControlManagerTest {
    private final SnapshotRegistry registry = new SnapshotRegistry(new LogContext(""));
    private final ConfigurationControlManager configs = new ConfigurationControlManager();
    private final MirrorTopicControlManager mirrors = new MirrorTopicControlManager();
    private final FeatureControlManager features = new FeatureControlManager().setMetadataVersion(MetadataVersion.LATEST);
    private final List<Uuid> unlinked = new ArrayList<>();
    private final Set<String> topics = new HashSet<>();
    /**
     * Not final, so a test can swap in a manager with a policy or a fresh registry; replay always
     * writes into the current one.
     */
    private ClusterLinkControlManager manager = newManager(registry, Optional.empty());

    private ClusterLinkControlManager newManager(SnapshotRegistry registry, Optional<CreateClusterLinkPolicy> policy) {
        // The local cluster id is "local", and new link ids come from Uuid.randomUuid unless the
        // request supplies one.
        return new ClusterLinkControlManager(registry, new LogContext(""), configs, mirrors,
            features, unlinked::add, unlinked::add, "local", policy, Uuid::randomUuid, p -> topics);
    }

    /**
     * Routes each record to the manager that owns its type, link records to the link manager and
     * config records to configs, and skips any other type; without this step, results would change
     * nothing.
     */
    private <T> T replay(ControllerResult<T> result) {
        for (ApiMessageAndVersion r : result.records()) {
            if (r.message() instanceof ClusterLinkRecord m) manager.replay(m);
            if (r.message() instanceof ClusterLinkChangeRecord m) manager.replay(m);
            if (r.message() instanceof RemoveClusterLinkRecord m) manager.replay(m);
            if (r.message() instanceof ConfigRecord m) configs.replay(m);
        }
        return result.response();
    }

    private static EntryData link(String name, String tenant, String mode, String... configs) {
        List<ConfigData> data = new ArrayList<>();
        // link.mode is added only when a mode is given and comes before the other key/value pairs;
        // every link points at cluster id remote.
        if (mode != null) data.add(new ConfigData().setKey("link.mode").setValue(mode));
        for (int i = 0; i < configs.length; i += 2) data.add(new ConfigData().setKey(configs[i]).setValue(configs[i + 1]));
        return new EntryData().setLinkName(name).setTenantPrefix(tenant).setClusterId("remote").setConfigs(data);
    }

    private Errors create(EntryData entry) {
        // Passes null as the second argument and reads only the first entry's error.
        return Errors.forCode(replay(manager.createClusterLinks(new CreateClusterLinksRequestData()
            .setEntries(List.of(entry)), null)).entries().get(0).errorCode());
    }

    private Uuid id(String name) {
        return manager.getClusterLinkId(name).orElseThrow();
    }

    private Errors alter(AlterClusterLinkOp op, Uuid id, SwitchoverState state, long generation) {
        // The switchover pair id is always p, so only the operation, state and generation vary
        // between calls.
        return Errors.forCode(replay(manager.alterClusterLinks(new AlterClusterLinksRequestData().setAlterClusterLinks(List.of(
            new AlterClusterLinkData().setLinkId(id).setAlterClusterLinkOp(op.id()).setSwitchoverState(state.value())
                .setSwitchoverPairId("p").setGeneration(generation))))).alterClusterLinkResults().get(0).errorCode());
    }

    private Errors delete(String name, boolean force) {
        return Errors.forCode(replay(manager.deleteClusterLinks(new DeleteClusterLinksRequestData()
            .setLinkNames(List.of(name)).setForce(force))).entries().get(0).errorCode());
    }

    private SwitchoverState state(Uuid id) {
        // Returns null when the link has no switchover metadata; get() throws if no link has this
        // id.
        return manager.getClusterLink(id.toString()).get().switchoverMetadata().map(s -> s.switchoverState()).orElse(null);
    }

    @Test
    void createListDeleteAndReplay() {
        assertEquals(NONE, create(link("a", null, null, "k", "v")));
        Uuid id = id("a");
        ConfigResource resource = new ConfigResource(ConfigResource.Type.CLUSTER_LINK, id.toString());
        // The link's configs are stored under its id through the replayed ConfigRecord.
        assertEquals(Map.of("k", "v"), configs.getConfigs(resource));
        // Each requested id gets its own entry in request order, and an unknown id gets
        // CLUSTER_LINK_NOT_FOUND; a request with no ids fails as a whole with INVALID_REQUEST.
        var listed = manager.controllerListClusterLinks(new ControllerListClusterLinksRequestData()
            .setLinkIds(List.of(id, Uuid.randomUuid()))).response().links();
        assertEquals("a", listed.get(0).linkName());
        assertEquals(CLUSTER_LINK_NOT_FOUND.code(), listed.get(1).errorCode());
        assertEquals(INVALID_REQUEST.code(), manager.controllerListClusterLinks(
            new ControllerListClusterLinksRequestData()).response().errorCode());
        // A string that is not a valid uuid gives an empty result rather than an exception.
        assertEquals(Optional.empty(), manager.getClusterLink("not-a-uuid"));
        assertTrue(manager.isValidLinkId(id));
        assertEquals(Set.of(id), manager.getClusterLinkControlState().links);

        Uuid topicId = Uuid.randomUuid();
        mirrors.addMirrorTopic(topicId, new MirrorTopic("t", id, MirrorTopic.State.MIRROR));
        // A link with a mirror topic can be deleted only with force; the forced delete clears its
        // configs and reports the topic id first and then the link id.
        assertEquals(CLUSTER_LINK_IN_USE, delete("a", false));
        assertEquals(NONE, delete("a", true));
        assertEquals(Map.of(), configs.getConfigs(resource));
        assertEquals(List.of(topicId, id), unlinked);
        // Replaying the removal of a link that is already gone throws.
        assertThrows(IllegalStateException.class, () -> manager.replay(new RemoveClusterLinkRecord().setClusterLinkId(id)));
    }

    @Test
    void switchoverMetadataAndSnapshot() {
        // A bidirectional link with tenant prefix t_.
        create(link("t_b", "t_", "bidirectional"));
        Uuid id = id("t_b");
        // UPDATE is refused while the link has no switchover metadata, and CREATE supplies it.
        assertEquals(INVALID_REQUEST, alter(UPDATE, id, PASSIVE, 1));
        assertEquals(NONE, alter(CREATE, id, ACTIVE, 1));
        // While t_b has switchover metadata, a second link on prefix t_ violates policy.
        assertEquals(POLICY_VIOLATION, create(link("t_c", "t_", null)));
        // A stale update is skipped.
        assertEquals(NONE, alter(UPDATE, id, PENDING_PASSIVE, 1));
        assertEquals(ACTIVE, state(id));
        // Moving ACTIVE to ACTIVE is refused even with a newer generation.
        assertEquals(INVALID_REQUEST, alter(UPDATE, id, ACTIVE, 2));
        long generation = 2;
        // The generation rises by one per step, 2 through 7, through a full cycle that resumes at
        // PENDING_PASSIVE after INACTIVE.
        for (SwitchoverState next : List.of(PENDING_PASSIVE, PASSIVE, PENDING_ACTIVE, ACTIVE, INACTIVE, PENDING_PASSIVE)) {
            assertEquals(NONE, alter(UPDATE, id, next, generation++));
            assertEquals(next, state(id));
        }

        ClusterLinkControlManager live = manager;
        var before = manager.getClusterLink(id.toString());
        // The snapshot at 7 captures the link with its metadata before the two deletions below.
        registry.getOrCreateSnapshot(7);
        // A forced delete is refused while switchover metadata exists; DELETE with generation -1
        // then removes the metadata but keeps the link.
        assertEquals(POLICY_VIOLATION, delete("t_b", true));
        assertEquals(NONE, alter(DELETE, id, UNKNOWN, -1));
        assertNull(state(id));
        // A fresh manager on a new registry, rebuilt only from snapshot 7; the cast assumes every
        // snapshot record is a ClusterLinkRecord and would throw on any other type.
        manager = newManager(new SnapshotRegistry(new LogContext("")), Optional.empty());
        live.iterator(7).forEachRemaining(batch -> batch.forEach(r -> manager.replay((ClusterLinkRecord) r.message())));
        assertEquals(before, manager.getClusterLink(id.toString()));
    }

    @Test
    void createRulesAndValidateOnly() {
        Uuid given = Uuid.randomUuid();
        // The mode match is case-sensitive: source is refused and SOURCE accepted.
        assertEquals(INVALID_REQUEST, create(link("s", null, "source")));
        // A link id supplied in the request is kept.
        assertEquals(NONE, create(link("s", null, "SOURCE").setLinkId(given)));
        assertEquals(given, id("s"));
        // A supplied link id without a mode is refused.
        assertEquals(INVALID_REQUEST, create(link("d", null, null).setLinkId(Uuid.randomUuid())));
        assertEquals(INVALID_REQUEST, create(link("b", null, "bidirectional", "connection.mode", "Inbound").setLinkId(given)));
        // Each of the following is refused by name or content: a duplicate name, a name with a
        // space, a cluster id equal to the local one, and an empty config key.
        assertEquals(CLUSTER_LINK_EXISTS, create(link("s", null, null)));
        assertEquals(INVALID_REQUEST, create(link("bad name", null, null)));
        assertEquals(INVALID_REQUEST, create(link("self", null, null).setClusterId("local")));
        assertEquals(INVALID_REQUEST, create(link("cfg", null, null, "", "v")));

        // validateOnly produces no records, but each entry still gets its own error, such as
        // CLUSTER_LINK_EXISTS for s.
        var result = manager.createClusterLinks(new CreateClusterLinksRequestData().setValidateOnly(true)
            .setEntries(List.of(link("v", null, null, "k", "v"), link("s", null, null))), null);
        assertEquals(List.of(), result.records());
        assertEquals(CLUSTER_LINK_EXISTS.code(), result.response().entries().get(1).errorCode());
    }

    @Test
    void policyAndInterceptor() {
        Set<Uuid> links = new HashSet<>();
        // One object serves as both policy and interceptor: validate rejects any config key named
        // no, and the add and delete callbacks keep the links set current.
        class Policy implements CreateClusterLinkPolicy, ClusterLinkInterceptor {
            public void validate(Optional<String> prefix, String mode, Map<String, String> configs) {
                if (configs.containsKey("no")) throw new InvalidRequestException("no");
            }
            public void linkAdded(Uuid id, Optional<String> prefix, String mode) { links.add(id); }
            public void linkDeleted(Uuid id) { links.remove(id); }
            public Set<Uuid> links() { return links; }
        }
        manager = newManager(registry, Optional.of(new Policy()));
        // With a policy in place, a link without a tenant prefix is refused.
        assertEquals(INVALID_REQUEST, create(link("a", null, null)));
        assertEquals(INVALID_REQUEST, create(link("t_a", "t_", null, "no", "1")));
        assertEquals(NONE, create(link("t_a", "t_", null)));
        // policyLinks reports the interceptor's set, which holds only the link that was created.
        assertEquals(Optional.of(Set.of(id("t_a"))), manager.getClusterLinkControlState().policyLinks);
        assertEquals(NONE, delete("t_a", false));
        // Deleting the link reaches linkDeleted, which empties the set.
        assertEquals(Set.of(), links);
    }

    @Test
    void switchoverCreationChecks() {
        for (EntryData entry : List.of(link("plain", null, null), link("d_a", "d_", null), link("m_a", "m_", null),
                link("p_a", "p_", "bidirectional", "cluster.link.prefix", "x."), link("t_a", "t_", "bidirectional"),
                link("m_b", "m_", "bidirectional"))) {
            // The errors are ignored; the later checks depend only on the links that were created.
            create(entry);
        }
        Uuid id = id("t_a");
        // At the CLUSTER_LINKS metadata version, switchover CREATE is not supported.
        features.setMetadataVersion(MetadataVersion.CLUSTER_LINKS);
        assertEquals(UNSUPPORTED_VERSION, alter(CREATE, id, ACTIVE, 1));
        features.setMetadataVersion(MetadataVersion.LATEST);
        // The plain link, with no prefix or mode, is refused for PENDING_ACTIVE.
        assertEquals(INVALID_REQUEST, alter(CREATE, id("plain"), PENDING_ACTIVE, 1));
        // Each of these differs from t_a: d_a has no mode, p_a sets cluster.link.prefix, and m_b
        // shares its prefix with m_a.
        for (String name : List.of("d_a", "p_a", "m_b")) {
            assertEquals(INVALID_REQUEST, alter(CREATE, id(name), ACTIVE, 1));
        }

        // With t_a-changelog present on the cluster, ACTIVE creation for t_a is refused.
        topics.addAll(List.of("t_m", "t_s", "t__confluent", "t_a-changelog"));
        assertEquals(INVALID_REQUEST, alter(CREATE, id, ACTIVE, 1));
        topics.remove("t_a-changelog");
        // Even with t_m mirrored over this link, the unmirrored t_s still blocks both ACTIVE and
        // PASSIVE.
        mirrors.addMirrorTopic(Uuid.randomUuid(), new MirrorTopic("t_m", id, MirrorTopic.State.MIRROR));
        assertEquals(INVALID_REQUEST, alter(CREATE, id, ACTIVE, 1));
        assertEquals(INVALID_REQUEST, alter(CREATE, id, PASSIVE, 1));
        topics.remove("t_s");
        // With only the mirrored t_m and t__confluent left, PASSIVE is accepted.
        assertEquals(NONE, alter(CREATE, id, PASSIVE, 1));
        // The plain link accepts ACTIVE.
        assertEquals(NONE, alter(CREATE, id("plain"), ACTIVE, 1));
    }
}
