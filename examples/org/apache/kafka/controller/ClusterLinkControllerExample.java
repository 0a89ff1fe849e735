/*
 * Drives a ClusterLinkControlManager through create, list, alter, snapshot and delete requests,
 * printing each item's error code. Each request returns a ControllerResult, and apply replays its
 * records into the manager and the shared configuration manager before the next step is sent. A
 * second manager, built on a fresh SnapshotRegistry, is filled only from a snapshot of the first,
 * and its listing is printed. CONFIGS and MIRRORS are shared by both managers.
 */
package org.apache.kafka.controller;

import io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState;
import io.confluent.link.api.MirrorTopic;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.AlterClusterLinkOp;
import org.apache.kafka.common.Uuid;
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
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.server.common.MetadataVersion;
import org.apache.kafka.timeline.SnapshotRegistry;

// Does the controller's part: builds the manager, hands it requests and replays their records.
public class ClusterLinkControllerExample {
    static final LogContext LOG_CONTEXT = new LogContext("[Controller] ");
    /**
     * Shared by every manager newManager builds, so the restored manager sees configs replayed
     * through MANAGER.
     */
    static final ConfigurationControlManager CONFIGS = new ConfigurationControlManager();
    static final MirrorTopicControlManager MIRRORS = new MirrorTopicControlManager();
    static final Set<String> TOPICS = Set.of("orders");
    static final SnapshotRegistry REGISTRY = new SnapshotRegistry(LOG_CONTEXT);
    /**
     * Static initializers run in textual order, so REGISTRY already exists when MANAGER is built
     * from it.
     */
    static final ClusterLinkControlManager MANAGER = newManager(REGISTRY);

    public static void main(String[] args) {
        // Creates three links: a plain one, one with a tenant prefix and link.mode bidirectional,
        // and one whose cluster id equals the "local" id passed to newManager.
        var created = apply(MANAGER, MANAGER.createClusterLinks(new CreateClusterLinksRequestData().setEntries(List.of(
            new EntryData().setLinkName("dest-link").setClusterId("remote-a"),
            new EntryData().setLinkName("t1_bidi").setTenantPrefix("t1_").setClusterId("remote-b")
                .setConfigs(List.of(new ConfigData().setKey("link.mode").setValue("bidirectional"))),
            new EntryData().setLinkName("self-link").setClusterId("local"))), new KafkaPrincipal("User", "admin")));
        created.entries().forEach(e -> print("create " + e.linkName() + " -> " + e.linkId(), e.errorCode(), e.errorMessage()));
        // Entries are read by position, in the order they were sent.
        Uuid destId = created.entries().get(0).linkId();
        Uuid bidiId = created.entries().get(1).linkId();
        // orders is registered as a mirror on dest-link, and TOPICS also holds it, so the later
        // deletes of dest-link run with a mirror present.
        MIRRORS.addMirrorTopic(Uuid.randomUuid(), new MirrorTopic("orders", destId, MirrorTopic.State.MIRROR));

        // The last id is random and matches no link created here.
        list(MANAGER, destId, bidiId, Uuid.randomUuid());
        // CREATE sets switchover metadata with a pair id and generation 1; UPDATE then moves the
        // state under generation 2.
        alter(AlterClusterLinkOp.CREATE, bidiId, new AlterClusterLinkData()
            .setSwitchoverState(SwitchoverState.ACTIVE.value()).setSwitchoverPairId("pair-1").setGeneration(1L));
        alter(AlterClusterLinkOp.UPDATE, bidiId, new AlterClusterLinkData()
            .setSwitchoverState(SwitchoverState.PENDING_PASSIVE.value()).setGeneration(2L));

        // The same id is passed to iterator below to read the records of this snapshot.
        REGISTRY.getOrCreateSnapshot(1L);
        ClusterLinkControlManager restored = newManager(new SnapshotRegistry(LOG_CONTEXT));
        // Each record of each batch is cast to ClusterLinkRecord and replayed into the restored
        // manager.
        MANAGER.iterator(1L).forEachRemaining(batch -> batch.forEach(r -> restored.replay((ClusterLinkRecord) r.message())));
        System.out.println("snapshot replayed into a fresh manager:");
        list(restored, destId, bidiId);

        // t1_bidi is deleted before and after its switchover metadata is removed, and dest-link
        // with force off and then on, so the prints show how each state affects deletion.
        delete("t1_bidi", false);
        alter(AlterClusterLinkOp.DELETE, bidiId, new AlterClusterLinkData());
        delete("t1_bidi", false);
        delete("dest-link", false);
        delete("dest-link", true);
    }

    static ClusterLinkControlManager newManager(SnapshotRegistry registry) {
        // The topic lister returns the names in TOPICS that start with the prefix: "t1_" gives an
        // empty set and "ord" gives {orders}. The two callbacks print whatever ids the manager
        // hands them.
        return new ClusterLinkControlManager(registry, LOG_CONTEXT, CONFIGS, MIRRORS,
            new FeatureControlManager().setMetadataVersion(MetadataVersion.LATEST),
            topicId -> System.out.println("  unlinked topic " + topicId),
            linkId -> System.out.println("  unlinked ACLs of link " + linkId),
            "local", Optional.empty(), new ClusterLinkControlManager.RandomLinkIdGenerator(),
            prefix -> TOPICS.stream().filter(topic -> topic.startsWith(prefix)).collect(Collectors.toSet()));
    }

    static <T> T apply(ClusterLinkControlManager manager, ControllerResult<T> result) {
        // Records are replayed in the order returned; types other than these four are ignored.
        for (ApiMessageAndVersion record : result.records()) {
            if (record.message() instanceof ClusterLinkRecord r) {
                manager.replay(r);
            } else if (record.message() instanceof ClusterLinkChangeRecord r) {
                manager.replay(r);
            } else if (record.message() instanceof RemoveClusterLinkRecord r) {
                manager.replay(r);
            } else if (record.message() instanceof ConfigRecord r) {
                CONFIGS.replay(r);
            }
        }
        // Returns the response whatever the records were, for the caller to print.
        return result.response();
    }

    static void list(ClusterLinkControlManager manager, Uuid... ids) {
        apply(manager, manager.controllerListClusterLinks(new ControllerListClusterLinksRequestData().setLinkIds(List.of(ids))))
            .links().forEach(l -> print("list " + l.linkId() + " -> " + l.linkName() + " " + l.linkMode(),
                l.errorCode(), l.errorMessage()));
    }

    static void alter(AlterClusterLinkOp op, Uuid id, AlterClusterLinkData data) {
        // Sets the link id and op on the caller's data object, then sends it as the only item.
        apply(MANAGER, MANAGER.alterClusterLinks(new AlterClusterLinksRequestData().setAlterClusterLinks(List.of(
            data.setLinkId(id).setAlterClusterLinkOp(op.id()))))).alterClusterLinkResults().forEach(r -> print(op + " switchover metadata",
                r.errorCode(), r.errorMessage()));
    }

    static void delete(String name, boolean force) {
        apply(MANAGER, MANAGER.deleteClusterLinks(new DeleteClusterLinksRequestData().setLinkNames(List.of(name)).setForce(force)))
            .entries().forEach(e -> print("delete " + e.linkName() + (force ? " (force)" : ""), e.errorCode(), e.errorMessage()));
    }

    static void print(String step, short code, String message) {
        // Errors.forCode turns the short code into its enum constant, e.g. 0 prints NONE; a null
        // message adds nothing.
        System.out.println(step + ": " + Errors.forCode(code) + (message == null ? "" : " - " + message));
    }
}
