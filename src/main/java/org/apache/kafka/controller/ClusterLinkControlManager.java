/*
 * Keeps the controller's view of cluster links and their switchover metadata, and turns create,
 * delete, alter and list requests into metadata records. Request handlers check each entry against
 * the replayed state, emit ClusterLinkRecord, RemoveClusterLinkRecord or ClusterLinkChangeRecord
 * entries through a record consumer, and report an error for each entry; they never write the link
 * maps themselves. State changes only when the replay methods apply those records. Replay updates
 * the name index and the id-keyed link map together and, on removal, passes cleanup on to configs,
 * mirror topics, the interceptor policy and ACLs. Both maps are timeline maps on the shared
 * snapshot registry, so iterator can emit one ClusterLinkRecord per link as of a given epoch.
 */
package org.apache.kafka.controller;

import io.confluent.link.api.ClusterLink;
import io.confluent.link.api.ClusterLinkConfig;
import io.confluent.link.api.ClusterLinkSwitchoverMetadata;
import io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverState;
import io.confluent.link.api.ClusterLinkSwitchoverMetadata.SwitchoverType;
import io.confluent.link.api.ClusterLinkUtils;
import io.confluent.link.api.MirrorTopic;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.AlterClusterLinkOp;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.ClusterLinkDescription;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.message.AlterClusterLinksRequestData;
import org.apache.kafka.common.message.AlterClusterLinksResponseData;
import org.apache.kafka.common.message.ControllerListClusterLinksRequestData;
import org.apache.kafka.common.message.ControllerListClusterLinksResponseData;
import org.apache.kafka.common.message.CreateClusterLinksRequestData;
import org.apache.kafka.common.message.CreateClusterLinksResponseData;
import org.apache.kafka.common.message.DeleteClusterLinksRequestData;
import org.apache.kafka.common.message.DeleteClusterLinksResponseData;
import org.apache.kafka.common.metadata.ClusterLinkChangeRecord;
import org.apache.kafka.common.metadata.ClusterLinkChangeRecord.ClusterLinkSwitchoverMetadataRecord;
import org.apache.kafka.common.metadata.ClusterLinkRecord;
import org.apache.kafka.common.metadata.NoOpRecord;
import org.apache.kafka.common.metadata.RemoveClusterLinkRecord;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.ApiError;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.metadata.ClusterLinkRecordHandler;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.server.interceptor.ClusterLinkInterceptor;
import org.apache.kafka.server.mutable.BoundedList;
import org.apache.kafka.server.policy.CreateClusterLinkPolicy;
import org.apache.kafka.timeline.SnapshotRegistry;
import org.apache.kafka.timeline.TimelineHashMap;
import org.slf4j.Logger;

public class ClusterLinkControlManager {

    /**
     * Holds link configs under CLUSTER_LINK resources keyed by the link id string; used to check
     * configs at creation, read the prefix setting for switchover, and drop configs when a link's
     * removal is replayed.
     */
    private final ConfigurationControlManager configManager;
    private final MirrorTopicControlManager mirrorTopicControl;
    private final FeatureControlManager featureControl;
    /**
     * Called once for each topic id still tied to a link when that link's removal is replayed.
     */
    private final Consumer<Uuid> topicUnlinker;
    /**
     * Called with the link id as the last step of replaying a link removal.
     */
    private final Consumer<Uuid> aclUnlinker;
    private final Logger log;
    /**
     * Name-to-id index; the replay methods keep it in step with clusterLinks, so a name here maps
     * to an id present there.
     */
    private final TimelineHashMap<String, Uuid> linkNameToId;
    /**
     * Link state keyed by id; request handlers only read it, and only the replay methods write it.
     */
    private final TimelineHashMap<Uuid, ClusterLink> clusterLinks;
    /**
     * Compared with each create request's remote cluster id to refuse a link to this same cluster,
     * and echoed as the local id in list responses.
     */
    private final String localClusterId;
    /**
     * When present, gates link creation; if it also implements ClusterLinkInterceptor, it is told
     * about replayed additions and removals.
     */
    private final Optional<CreateClusterLinkPolicy> createClusterLinkPolicy;
    private final LinkIdGenerator linkIdGenerator;
    /**
     * Given a tenant prefix, returns that tenant's topic names, which still carry the prefix;
     * switchover creation strips it by length.
     */
    private final Function<String, Set<String>> topicNamesByTenantResolver;

    public ClusterLinkControlManager(
        SnapshotRegistry snapshotRegistry,
        LogContext logContext,
        ConfigurationControlManager configManager,
        MirrorTopicControlManager mirrorTopicControl,
        FeatureControlManager featureControl,
        Consumer<Uuid> topicUnlinker,
        Consumer<Uuid> aclUnlinker,
        String localClusterId,
        Optional<CreateClusterLinkPolicy> policy,
        LinkIdGenerator linkIdGenerator,
        Function<String, Set<String>> topicNamesByTenantResolver) {
        // Initial capacity 0; both maps register with the snapshot registry so their contents
        // follow its snapshots and rollbacks.
        this.linkNameToId = new TimelineHashMap<>(snapshotRegistry, 0);
        this.clusterLinks = new TimelineHashMap<>(snapshotRegistry, 0);
        this.log = logContext.logger(ClusterLinkControlManager.class);
        this.configManager = configManager;
        this.mirrorTopicControl = mirrorTopicControl;
        this.featureControl = featureControl;
        this.topicUnlinker = topicUnlinker;
        this.aclUnlinker = aclUnlinker;
        this.localClusterId = localClusterId;
        this.createClusterLinkPolicy = policy;
        this.linkIdGenerator = linkIdGenerator;
        this.topicNamesByTenantResolver = topicNamesByTenantResolver;
    }

    /**
     * Each entry is handled on its own: a thrown error becomes that entry's ApiError, and a failed
     * entry gets ZERO_UUID as its id. Records from the entries that pass are gathered into one
     * list and returned atomically. A validate-only request still reports the id each entry would
     * get, but no records are written.
     */
    public ControllerResult<CreateClusterLinksResponseData> createClusterLinks(
        CreateClusterLinksRequestData request,
        KafkaPrincipal kafkaPrincipal) {
        // Caps the records collected from one request at 10000.
        final List<ApiMessageAndVersion> records = BoundedList.newArrayBacked(10000);
        final CreateClusterLinksResponseData response = new CreateClusterLinksResponseData();
        response.setEntries(new ArrayList<>());

        request.entries().forEach(clusterLinkData -> {
            ResultOrError<Uuid> result;
            try {
                result = createClusterLink(clusterLinkData, records::add, kafkaPrincipal);
            } catch (Throwable e) {
                final ApiError apiError = ApiError.fromThrowableLogIfUnexpectedServerError("Unexpected server error", e);
                result = ResultOrError.of(apiError);
            }

            if (result.isResult()) {
                response.entries().add(new CreateClusterLinksResponseData.EntryData()
                    .setLinkName(clusterLinkData.linkName())
                    .setLinkId(result.result()));
            } else {
                response.entries().add(new CreateClusterLinksResponseData.EntryData()
                    .setLinkName(clusterLinkData.linkName())
                    .setLinkId(Uuid.ZERO_UUID)
                    .setErrorCode(result.error().error().code())
                    .setErrorMessage(result.error().message()));
            }
        });

        // Validation has already run in full above, so a validate-only request gets the same
        // errors and ids, only without records.
        if (request.validateOnly()) {
            return ControllerResult.of(List.of(), response);
        }
        return ControllerResult.atomicOf(records, response);
    }

    /**
     * Every requested name gets a response entry; on success it carries Errors.NONE and
     * ApiError.NONE's message. The force flag only lifts the in-use-by-mirror-topics check, not
     * the switchover-metadata check.
     */
    public ControllerResult<DeleteClusterLinksResponseData> deleteClusterLinks(DeleteClusterLinksRequestData request) {
        final List<ApiMessageAndVersion> records = BoundedList.newArrayBacked(10000);
        final DeleteClusterLinksResponseData response = new DeleteClusterLinksResponseData();
        response.setEntries(new ArrayList<>());

        request.linkNames().forEach(linkName -> {
            final ApiError apiError = deleteClusterLink(linkName, records::add, request.force());

            response.entries().add(new DeleteClusterLinksResponseData.EntryData()
                .setLinkName(linkName)
                .setErrorCode(apiError.error().code())
                .setErrorMessage(apiError.message()));
        });

        if (request.validateOnly()) {
            // Validate-only drops the removal records but keeps the error reported for each link.
            return ControllerResult.atomicOf(List.of(), response);
        }
        return ControllerResult.atomicOf(records, response);
    }

    /**
     * Results are keyed by link id, and the top-level error code is always NONE; failures show up
     * only per link. Unlike create and delete, records go out through ControllerResult.of rather
     * than atomicOf, and there is no validate-only path.
     */
    public ControllerResult<AlterClusterLinksResponseData> alterClusterLinks(AlterClusterLinksRequestData request) {
        final List<ApiMessageAndVersion> records = BoundedList.newArrayBacked(10000);
        final AlterClusterLinksResponseData response = new AlterClusterLinksResponseData();
        response.setAlterClusterLinkResults(new ArrayList<>());

        for (AlterClusterLinksRequestData.AlterClusterLinkData alterClusterLink : request.alterClusterLinks()) {
            // Each link is checked against the replayed state only, not against change records
            // gathered earlier in this loop.
            ApiError error = alterClusterLink(alterClusterLink, records::add);

            AlterClusterLinksResponseData.AlterClusterLinkResult result = new AlterClusterLinksResponseData.AlterClusterLinkResult();
            result.setLinkId(alterClusterLink.linkId());
            result.setErrorCode(error.error().code());
            result.setErrorMessage(error.message());

            response.alterClusterLinkResults().add(result);
        }

        response.setErrorCode(Errors.NONE.code());

        return ControllerResult.of(records, response);
    }

    /**
     * Processes controller-specific cluster link listing requests.
     * 
     * This method handles cluster link listing directly within the controller,
     * providing ID-based cluster link lookup with comprehensive error handling
     * and per-item error reporting.
     * 
     * @param request The request containing link IDs to retrieve
     * @return Controller result with response data and records to replicate
     */
    public ControllerResult<ControllerListClusterLinksResponseData> controllerListClusterLinks(
        ControllerListClusterLinksRequestData request) {
        
        final ControllerListClusterLinksResponseData response = new ControllerListClusterLinksResponseData();
        response.setLinks(new ArrayList<>());
        
        try {
            // Validate required link IDs
            List<Uuid> requestedLinkIds = request.linkIds();
            
            // A null or empty id list fails the whole request instead of returning an empty link
            // list.
            if (requestedLinkIds == null || requestedLinkIds.isEmpty()) {
                response.setErrorCode(Errors.INVALID_REQUEST.code());
                response.setErrorMessage("Link IDs must be provided and cannot be empty");
                // A NoOpRecord is returned even on this read-only path, as on the success and
                // failure paths below.
                return ControllerResult.of(List.of(new ApiMessageAndVersion(new NoOpRecord(), (short) 0)), response);
            }
            
            // Process requested cluster links with per-item error handling
            final List<ControllerListClusterLinksResponseData.LinkData> links = new ArrayList<>();
            
            // Output order follows the requested ids, and a repeated id gives a repeated entry. An
            // unknown id yields an entry with only its id, CLUSTER_LINK_NOT_FOUND and a message,
            // and does not fail the other ids.
            for (Uuid linkId : requestedLinkIds) {
                ClusterLink link = clusterLinks.get(linkId);
                
                if (link != null) {
                    links.add(createSuccessLinkData(link));
                } else {
                    links.add(createErrorLinkData(linkId, Errors.CLUSTER_LINK_NOT_FOUND,
                            "Cluster link with ID " + linkId + " not found"));
                }
            }
            
            // Success response
            response.setErrorCode(Errors.NONE.code());
            response.setErrorMessage(null);
            response.setLinks(links);
            
        } catch (Exception e) {
            // Any unexpected exception turns the whole response into UNKNOWN_SERVER_ERROR; links
            // gathered so far are not sent, because setLinks only runs after the loop ends.
            log.error("Error listing cluster links by ID " + request.linkIds().toString(), e);
            response.setErrorCode(Errors.UNKNOWN_SERVER_ERROR.code());
            response.setErrorMessage("Internal server error while listing cluster links: " + e.getMessage());
        }
        
        return ControllerResult.of(List.of(new ApiMessageAndVersion(new NoOpRecord(), (short) 0)), response);
    }
    
    /**
     * Creates a LinkData object for successfully processed cluster links.
     * 
     * @param link the cluster link to convert
     * @return LinkData with successful processing status
     */
    private ControllerListClusterLinksResponseData.LinkData createSuccessLinkData(ClusterLink link) {
        // Reports this controller's own cluster id as the local id and leaves the error message
        // unset.
        return new ControllerListClusterLinksResponseData.LinkData()
                .setErrorCode(Errors.NONE.code())
                .setLinkName(link.linkName())
                .setLinkId(link.linkId())
                .setLocalClusterId(localClusterId)
                .setRemoteClusterId(link.remoteClusterId())
                .setLinkMode(link.linkMode().toString());
                
    }
    
    /**
     * Creates a LinkData object for cluster links that failed processing.
     * 
     * @param linkId the ID that was used to look up the link
     * @param errorCode the specific error describing the failure
     * @param errorMessage the human-readable error message
     * @return LinkData with error status and details
     */
    private ControllerListClusterLinksResponseData.LinkData createErrorLinkData(Uuid linkId, 
                                                                               Errors errorCode, 
                                                                               String errorMessage) {
        return new ControllerListClusterLinksResponseData.LinkData()
                .setErrorCode(errorCode.code())
                .setErrorMessage(errorMessage)
                .setLinkId(linkId);
    }

    /**
     * Matches links by the whole tenant prefix, so Optional.empty() matches only links without a
     * prefix. Links without metadata contribute nothing; if several matching links carry metadata,
     * the one returned depends on the map's iteration order.
     */
    public Optional<ClusterLinkSwitchoverMetadata> findSwitchoverMetadata(Optional<String> tenantPrefix) {
        return clusterLinks.values().stream()
            .filter(link -> tenantPrefix.equals(link.tenantPrefix()))
            .flatMap(link -> link.switchoverMetadata().stream())
            .findFirst();
    }

    /**
     * Reads only the name index, so it reflects replayed records and not records still pending in
     * the current request.
     */
    public Optional<Uuid> getClusterLinkId(String clusterLinkName) {
        return Optional.ofNullable(linkNameToId.get(clusterLinkName));
    }

    /**
     * Takes the id as a string; a string that does not parse as a Uuid yields empty instead of
     * throwing.
     */
    public Optional<ClusterLink> getClusterLink(String linkId) {
        final Uuid clusterLinkId;
        try {
            clusterLinkId = Uuid.fromString(linkId);
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
        return Optional.ofNullable(clusterLinks.get(clusterLinkId));
    }

    /**
     * Runs the checks in a fixed order and returns at the first failure without emitting anything:
     * name format, name taken, tenant in a switchover pair, missing or self cluster id, link-id
     * rules for the mode, id taken, config validity, then the create policy. Only when all of them
     * pass does it emit the ClusterLinkRecord and then the config records. Link-id and policy
     * failures are thrown rather than returned, and createClusterLinks turns them into entry
     * errors.
     */
    ResultOrError<Uuid> createClusterLink(CreateClusterLinksRequestData.EntryData clusterLinkData,
                                          Consumer<ApiMessageAndVersion> recordConsumer,
                                          KafkaPrincipal kafkaPrincipal) {
        String clusterLinkName = clusterLinkData.linkName();
        // Collectors.toMap throws on a repeated config key, so a request that repeats a key fails
        // this entry at this point.
        Map<String, String> clusterLinkConfig = toConfigMap(clusterLinkData.configs());
        // A null prefix in the request becomes Optional.empty(), which the name and switchover
        // checks below treat as having no tenant.
        Optional<String> tenantPrefix = Optional.ofNullable(clusterLinkData.tenantPrefix());

        // Validate the link name against the tenant prefix, if any.
        ApiError nameError = validateLinkName(tenantPrefix, clusterLinkName);
        if (nameError != ApiError.NONE) {
            return ResultOrError.of(nameError);
        }

        // If the name already exists, can't proceed further.
        if (linkNameToId.containsKey(clusterLinkName)) {
            return ResultOrError.of(new ApiError(Errors.CLUSTER_LINK_EXISTS, "Cluster Link " + clusterLinkName + " already exists."));
        }

        // Check for switchover metadata which implies that the cluster is part of a switchover pair and so
        // new cluster link creation is disallowed.
        Optional<ClusterLinkSwitchoverMetadata> switchoverMeta = findSwitchoverMetadata(tenantPrefix);
        if (switchoverMeta.isPresent()) {
            return ResultOrError.of(new ApiError(Errors.POLICY_VIOLATION,
                "Cluster link creation is not allowed while the cluster is part of a switchover pair " +
                    "(state: " + switchoverMeta.get().switchoverState() + ")"));
        }

        // Handle attempt to create a cluster link to self
        if (clusterLinkData.clusterId() == null) {
            return ResultOrError.of(new ApiError(Errors.INVALID_REQUEST,
                    "Source cluster ID cannot be null."));
        }
        if (localClusterId.equals(clusterLinkData.clusterId())) {
            return ResultOrError.of(new ApiError(Errors.INVALID_REQUEST,
                    "Source cluster ID matches local cluster ID " + localClusterId + ". Cannot create cluster link to self."));
        }

        // A missing link.mode means DESTINATION; for example, an entry with no configs gets a
        // DESTINATION link and must then carry no link id.
        ClusterLinkConfig.LinkMode linkMode = getLinkMode(clusterLinkConfig);

        // Throws InvalidRequestException when a supplied id conflicts with the mode; otherwise
        // returns the supplied id or a fresh one from linkIdGenerator.
        Uuid clusterLinkId = validateAndGetLinkIdForClusterLink(clusterLinkData, linkMode, clusterLinkConfig, linkIdGenerator);

        // If link already exists, can't proceed further.
        if (clusterLinks.containsKey(clusterLinkId)) {
            return ResultOrError.of(new ApiError(Errors.CLUSTER_LINK_EXISTS, "Cluster Link " + clusterLinkId + " already exists."));
        }

        // Try to apply any configurations that may be needed
        ConfigResource clusterLinkResource = new ConfigResource(ConfigResource.Type.CLUSTER_LINK, clusterLinkId.toString());
        // Every config becomes a SET operation on a resource named by the new link's id string, so
        // the link's configs live under its id and not its name.
        Map<String, Map.Entry<AlterConfigOp.OpType, String>> configMap = toAlterConfigs(clusterLinkData.configs());
        ControllerResult<Map<ConfigResource, ApiError>> configResult = configManager.incrementalAlterConfigs(
            Map.of(clusterLinkResource, configMap), true, kafkaPrincipal, false);
        // The config manager answers per resource; only this link's entry is read, and its records
        // are held back and emitted only if the remaining check passes.
        ApiError configError = configResult.response().get(clusterLinkResource);
        if (configError != ApiError.NONE) {
            return ResultOrError.of(configError);
        }

        // Validate that the creation of Cluster Link is allowed by the configured policy, as the last
        // validation step.
        validateClusterLinkPolicy(clusterLinkData.tenantPrefix(), linkMode.name(), clusterLinkConfig);

        // Create the new ClusterLink record to be written and applied to the state machine
        ClusterLinkRecord clusterLinkRecord = new ClusterLinkRecord()
            .setClusterLinkName(clusterLinkData.linkName())
            .setClusterLinkId(clusterLinkId)
            .setRemoteClusterId(clusterLinkData.clusterId())
            .setTenantPrefix(clusterLinkData.tenantPrefix());

        // Always set linkMode - defaults to DESTINATION if not explicitly configured.
        clusterLinkRecord = clusterLinkRecord.setLinkMode(linkMode.toString());

        // Emitted in this order: the link record first, then the records for its configs.
        recordConsumer.accept(new ApiMessageAndVersion(clusterLinkRecord, (short) 1));
        configResult.records().forEach(recordConsumer);

        return ResultOrError.of(clusterLinkId);
    }

    private void validateClusterLinkPolicy(String tenantPrefixStr,
                                           String linkModeStr,
                                           Map<String, String> clusterLinkConfig) {
        // An empty prefix string counts as no prefix. With a policy configured, a link without a
        // prefix is refused outright; with no policy, nothing is checked here.
        Optional<String> tenantPrefix = Optional.ofNullable(tenantPrefixStr).filter(str -> !str.isEmpty());
        createClusterLinkPolicy.ifPresent(policy -> {
            if (tenantPrefix.isPresent()) {
                createClusterLinkPolicy.get().validate(tenantPrefix, linkModeStr, clusterLinkConfig);
            } else {
                throw new InvalidRequestException("Tenant prefix cannot be null if a CreateClusterLinkPolicy is set.");
            }
        });
    }

    /**
     * Looks up the name, then the id, then the link, and reports CLUSTER_LINK_NOT_FOUND if any of
     * these misses. A link that still has mirror topics is refused unless force is set, and a link
     * with switchover metadata is refused even with force, so that metadata must first be deleted
     * through alterClusterLinks. On success it only emits a RemoveClusterLinkRecord; the cleanup
     * itself happens in replay.
     */
    ApiError deleteClusterLink(String clusterLinkName,
                               Consumer<ApiMessageAndVersion> recordConsumer,
                               boolean force) {

        // If the name or id is not found, we can't do anything.
        if (clusterLinkName == null) {
            return new ApiError(Errors.CLUSTER_LINK_NOT_FOUND, "Cluster Link " + clusterLinkName + " does not exist.");
        }
        Optional<Uuid> clusterLinkId = getClusterLinkId(clusterLinkName);
        if (!clusterLinkId.isPresent()) {
            return new ApiError(Errors.CLUSTER_LINK_NOT_FOUND, "Cluster Link " + clusterLinkName + " does not exist.");
        }
        // The id goes through its string form because getClusterLink takes a string; a miss here
        // means the name index points at an id that has no link.
        Optional<ClusterLink> clusterLink = getClusterLink(clusterLinkId.get().toString());
        if (!clusterLink.isPresent()) {
            return new ApiError(Errors.CLUSTER_LINK_NOT_FOUND, "Cluster Link " + clusterLinkName + " does not exist.");
        }

        // If there are any mirror topics linked to this cluster link, don't allow deletion to cause
        // the topic interface guarantees to be violated. This check can be ignored with the admin
        // force flag.
        Set<String> topicsInUse = mirrorTopicControl.topicsInUse(clusterLinkId.get());
        // Example: with two mirror topics and force false, the result is CLUSTER_LINK_IN_USE
        // naming both; with force true, deletion goes ahead and replay later unlinks those topics.
        if (!topicsInUse.isEmpty() && !force) {
            return new ApiError(Errors.CLUSTER_LINK_IN_USE, "Cluster link " + clusterLinkName +
                " with ID " + clusterLinkId.get() + " in use by topics: " + topicsInUse);
        }

        // Check if the cluster link has switchover metadata that prevents deletion.
        if (clusterLink.get().switchoverMetadata().isPresent()) {
            return new ApiError(Errors.POLICY_VIOLATION, "Cluster link " + clusterLinkName +
                " cannot be deleted while it has switchover metadata. " +
                "Delete the switchover metadata first, then delete the cluster link.");
        }

        // Otherwise, good to remove.
        Uuid linkId = clusterLinkId.get();
        recordConsumer.accept(new ApiMessageAndVersion(
            new RemoveClusterLinkRecord()
                .setClusterLinkName(clusterLinkName)
                .setClusterLinkId(linkId),
            (short) 0));

        return ApiError.NONE;
    }

    /**
     * Only runs when the metadata version supports switchover metadata. An UPDATE whose generation
     * is set (not -1) and not above the stored one is dropped: it returns success and emits no
     * record. Otherwise the op builds the metadata part of a ClusterLinkChangeRecord, and the
     * other fields are copied from the stored link so replay keeps them. Validation failures
     * arrive as InvalidRequestException and become this link's error.
     */
    ApiError alterClusterLink(AlterClusterLinksRequestData.AlterClusterLinkData request,
                              Consumer<ApiMessageAndVersion> recordConsumer) {
        if (!featureControl.metadataVersionOrThrow().isSwitchoverMetadataSupported()) {
            return ApiError.fromThrowable(new UnsupportedVersionException(
                "Switchover metadata is not supported at the current metadata version."));
        }

        Uuid linkId =  request.linkId();
        ClusterLink link = clusterLinks.get(linkId);
        if (link == null) {
            return new ApiError(Errors.CLUSTER_LINK_NOT_FOUND, "Cluster link " + linkId + " was not found.");
        }

        try {
            // (If applicable) verify the update to the switchover metadata is not stale.
            if (AlterClusterLinkOp.forId(request.alterClusterLinkOp()) == AlterClusterLinkOp.UPDATE) {
                // Example: with a stored generation of 5, a request with generation 5 or 3 is
                // skipped and returns NONE, 6 goes ahead, and -1 always goes ahead and keeps 5.
                // With no stored metadata this check is passed over, and the UPDATE branch below
                // then refuses the request.
                Optional<ClusterLinkSwitchoverMetadata> existingMetadata = link.switchoverMetadata();
                // An update whose generation is not newer than the current generation is stale and is ignored.
                if (existingMetadata.isPresent() && request.generation() != -1L &&
                    request.generation() <= existingMetadata.get().generation()) {
                    log.debug("Skipping stale switchover metadata update for link {}: generation {} <= {}",
                        linkId, request.generation(), existingMetadata.get().generation());
                    return ApiError.NONE;
                }
            }

            ClusterLinkSwitchoverMetadataRecord switchoverMetadata;
            // Reaching default throws IllegalStateException, which the catch below does not cover.
            switch (AlterClusterLinkOp.forId(request.alterClusterLinkOp())) {
                case CREATE:
                    switchoverMetadata = validateAndCreateSwitchoverMetadata(linkId, request);
                    break;
                case UPDATE:
                    switchoverMetadata = updatedSwitchoverMetadataChangeRecord(linkId, request);
                    break;
                case DELETE:
                    switchoverMetadata = validateAndDeleteSwitchoverMetadata(linkId, request);
                    break;
                default:
                    throw new IllegalStateException();
            }

            // Name, remote cluster id, prefix and mode come from the stored link, so this request
            // can change only the switchover metadata.
            var changeRecord = new ClusterLinkChangeRecord()
                .setClusterLinkName(link.linkName())
                .setClusterLinkId(linkId)
                .setRemoteClusterId(link.remoteClusterId())
                .setTenantPrefix(link.tenantPrefix().orElse(null))
                .setLinkMode(link.linkMode().toString())
                .setSwitchoverMetadata(switchoverMetadata);

            // The record version follows the current metadata version instead of being fixed.
            recordConsumer.accept(new ApiMessageAndVersion(changeRecord,
                featureControl.metadataVersionOrThrow().clusterLinkChangeRecordVersion()));
        } catch (InvalidRequestException e) {
            return ApiError.fromThrowable(e);
        }
        return ApiError.NONE;
    }

    /**
     * Validates the new switchover metadata, and creates the new Switchover Metadata.
     *
     * @throws InvalidRequestException if switchover metadata already exists on the link, or if the switchover operation
     * we are trying to pair up is not supported, or if topic requirements are not met.
     */
    private ClusterLinkSwitchoverMetadataRecord validateAndCreateSwitchoverMetadata(Uuid linkId,
        AlterClusterLinksRequestData.AlterClusterLinkData request) {
        ClusterLink link = clusterLinks.get(linkId);

        // Creation never overwrites: metadata that already exists must be changed with UPDATE or
        // removed with DELETE.
        if (link.switchoverMetadata().isPresent()) {
            throw new InvalidRequestException("Trying to create switchover metadata that already exists.");
        }

        // Switchover metadata may only be created in the ACTIVE or PASSIVE state.
        if (request.switchoverState() != SwitchoverState.ACTIVE.value()
            && request.switchoverState() != SwitchoverState.PASSIVE.value()) {
            throw new InvalidRequestException("Trying to create switchover metadata with state "
                + request.switchoverState() + ", which is not allowed. " +
                "The state must be ACTIVE or PASSIVE. ");
        }

        // A switchover pair ID must be provided at creation.
        if (request.switchoverPairId() == null || request.switchoverPairId().isEmpty()) {
            throw new InvalidRequestException("SwitchoverPairId must be non-empty when creating switchover metadata.");
        }

        // Link and topic validations only apply to links with a tenant prefix.
        String tenantPrefix = link.tenantPrefix().orElse(null);
        // A link without a tenant prefix skips the mode, prefixing and topic checks and needs only
        // a valid state and pair id.
        if (tenantPrefix != null) {
            validateClusterLinkForSwitchoverCreation(link, linkId, tenantPrefix);

            boolean isActive = request.switchoverState()
                == SwitchoverState.ACTIVE.value();
            // With ACTIVE, the tenant's topics must be writable here; with PASSIVE, they must be
            // receiving mirrored data.
            validateTopicsForSwitchoverCreation(tenantPrefix, isActive);
        }

        // Actually create the switchover metadata record
        return new ClusterLinkSwitchoverMetadataRecord()
            .setSwitchoverType(SwitchoverType.UNKNOWN.value())
            .setSwitchoverTimestamp(request.switchoverTimestamp())
            .setSwitchoverState(request.switchoverState())
            .setErrorCode(Errors.NONE.code())
            .setErrorMessage("")
            .setControlPlaneTimestamp(-1L)
            .setSwitchoverPairId(request.switchoverPairId())
            .setGeneration(request.generation());
    }

    /**
     * Validates the cluster link meets requirements for switchover designation.
     * Switchover requires an exclusive tenant (only one link), bidirectional mode, and no prefixing.
     *
     * @throws InvalidRequestException if the tenant has multiple links, the link is not bidirectional,
     * or topic prefixing is enabled
     */
    private void validateClusterLinkForSwitchoverCreation(ClusterLink link,
        Uuid linkId,
        String tenantPrefix) {
        // The count includes this link itself, so a value above 1 means another link shares the
        // tenant prefix.
        long linkCount = clusterLinks.values().stream()
            .filter(l -> l.tenantPrefix().isPresent()
                && l.tenantPrefix().get().equals(tenantPrefix))
            .count();

        if (linkCount > 1) {
            throw new InvalidRequestException("Multiple cluster links exist on tenant " + tenantPrefix
                + ". Switchover pairing requires exactly one link.");
        }

        if (link.linkMode() != ClusterLinkConfig.LinkMode.BIDIRECTIONAL) {
            throw new InvalidRequestException("Switchover is only supported on bidirectional links," +
                " the link mode on " + link.linkName() + " is " + link.linkMode());
        }

        Map<String, String> linkConfigs = configManager.getConfigs(
            new ConfigResource(ConfigResource.Type.CLUSTER_LINK, linkId.toString()));
        // An absent cluster.link.prefix config counts as empty, that is, no topic prefixing.
        String prefix = linkConfigs.getOrDefault("cluster.link.prefix", "");

        if (!prefix.isEmpty()) {
            throw new InvalidRequestException("Cluster link " + link.linkName() +
                " has topic prefixing enabled, which is not supported for switchover");
        }
    }

    /**
     * Validates that all replicated topics on the tenant are in an appropriate state for switchover.
     *
     * On primary (ACTIVE): Topics must have no mirror topic or be in STOPPED state
     * On secondary (PASSIVE): All topics must be in MIRROR state
     *
     * Skips Confluent internal topics.
     *
     * @throws InvalidRequestException if any mirror topic is in a disallowed state
     */
    private void validateTopicsForSwitchoverCreation(String tenantPrefix, boolean isActive) {
        // Each name is expected to start with the tenant prefix, since the prefix is cut off by
        // length and not by matching.
        Set<String> topicNames = topicNamesByTenantResolver.apply(tenantPrefix);
        int prefixLength = tenantPrefix.length();

        // Checking stops at the first failing topic, so the error names one topic; which one
        // depends on the set's iteration order.
        for (String topicName : topicNames) {
            String unprefixedName = topicName.substring(prefixLength);

            // Skip Confluent internal topics.
            if (ClusterLinkUtils.isConfluentInternalTopic(topicName, prefixLength)) {
                continue;
            }

            // ksqlDB and KStreams internal topics are not allowed on a tenant that performs a switchover.
            if (ClusterLinkUtils.isKsqlOrKstreamsInternalTopic(unprefixedName)) {
                throw new InvalidRequestException("Topic " + topicName +
                    " is a ksqlDB or KStreams internal topic. Switchover is not supported on tenants" +
                    " with ksqlDB or KStreams internal topics.");
            }

            // Mirror topics are looked up by the full prefixed name.
            Optional<MirrorTopic> mirrorTopic = mirrorTopicControl.mirrorTopic(topicName);

            // Example: on ACTIVE, a topic with no mirror entry or in STOPPED passes, and one in
            // MIRROR fails; on PASSIVE, those same three cases go the opposite way.
            if (isActive) {
                // Primary: no mirror data (no mirror topic or STOPPED state)
                if (mirrorTopic.isPresent() && mirrorTopic.get().mirrorState() != MirrorTopic.State.STOPPED) {
                    throw new InvalidRequestException("Topic " + topicName +
                        " on primary cluster is not writeable: mirror state is " +
                        mirrorTopic.get().mirrorState() + " (expected no mirror data or STOPPED)");
                }
            } else {
                // Secondary: must be in MIRROR state
                if (mirrorTopic.isEmpty()) {
                    throw new InvalidRequestException("Topic " + topicName +
                        " on secondary cluster is not a mirror topic");
                }
                if (mirrorTopic.get().mirrorState() != MirrorTopic.State.MIRROR) {
                    throw new InvalidRequestException("Topic " + topicName +
                        " on secondary cluster has mirror state " + mirrorTopic.get().mirrorState() +
                        " (expected MIRROR)");
                }
            }
        }
    }

    /**
     * Creates a new switchover metadata record with the following behavior:
     * - Start with a new default metadata record object, and then based on the request update any fields.
     * - If a field should not be updated, default to the metadata existing on the `link`.
     *
     * @throws InvalidRequestException if switchover metadata does not already exist on the link, or if we are trying
     *  to do an invalid transition
     */
    private ClusterLinkSwitchoverMetadataRecord updatedSwitchoverMetadataChangeRecord(
        Uuid linkId,
        AlterClusterLinksRequestData.AlterClusterLinkData request) {

        // Builds a full record rather than a delta: each field is taken from the request or copied
        // from the stored metadata, and replay then replaces the link's metadata with it as a
        // whole.
        final ClusterLinkSwitchoverMetadataRecord newMetadataChangeRecord =
            new ClusterLinkSwitchoverMetadataRecord();
        if (clusterLinks.get(linkId).switchoverMetadata().isEmpty()) {
            throw new InvalidRequestException("Trying to modify switchover metadata that does not exist.");
        }

        final ClusterLinkSwitchoverMetadata existingMetadata = clusterLinks.get(linkId)
            .switchoverMetadata().get();

        // Verify we are making a valid switchover state change.
        final SwitchoverState newState = SwitchoverState.fromValue(request.switchoverState());
        // The transition is checked before the merge; a requested state of UNKNOWN passes and
        // keeps the stored state. Example: stored PASSIVE to PENDING_ACTIVE passes, while stored
        // PASSIVE straight to ACTIVE is refused.
        if (!verifySwitchoverStateTransition(existingMetadata.switchoverState(), newState)) {
            throw new InvalidRequestException("Trying to change the switchover state from " +
                existingMetadata.switchoverState().toString() + " to " + newState + " which is not allowed.");
        }

        // Update any fields. If a field has a provided unknown value, use the value of the existing metadata.
        if (request.switchoverType() != SwitchoverType.UNKNOWN.value()) {
            newMetadataChangeRecord.setSwitchoverType(request.switchoverType());
        } else {
            newMetadataChangeRecord.setSwitchoverType(existingMetadata.switchoverType().value());
        }

        // Each field has its own keep-as-is value: UNKNOWN for type and state, -1 for the
        // timestamps, error code and generation, the exact string unchanged for the error message,
        // and an empty string for the pair id.
        if (request.switchoverTimestamp() != -1L) {
            newMetadataChangeRecord.setSwitchoverTimestamp(request.switchoverTimestamp());
        } else {
            newMetadataChangeRecord.setSwitchoverTimestamp(existingMetadata.switchoverTimestamp());
        }

        if (request.switchoverState() != SwitchoverState.UNKNOWN.value()) {
            newMetadataChangeRecord.setSwitchoverState(request.switchoverState());
        } else {
            newMetadataChangeRecord.setSwitchoverState(existingMetadata.switchoverState().value());
        }

        if (request.errorCode() != -1) {
            newMetadataChangeRecord.setErrorCode(request.errorCode());
        } else {
            newMetadataChangeRecord.setErrorCode(existingMetadata.errorCode());
        }

        // An empty error message is a real value here and clears the stored message; only the
        // exact string unchanged keeps it.
        if (!request.errorMessage().equals("unchanged")) {
            newMetadataChangeRecord.setErrorMessage(request.errorMessage());
        } else {
            newMetadataChangeRecord.setErrorMessage(existingMetadata.errorMessage());
        }

        if (request.controlPlaneTimestamp() != -1L) {
            newMetadataChangeRecord.setControlPlaneTimestamp(request.controlPlaneTimestamp());
        } else {
            newMetadataChangeRecord.setControlPlaneTimestamp(existingMetadata.controlPlaneTimestamp());
        }

        // Keep the existing switchover pair ID unless a new one is provided.
        if (!request.switchoverPairId().isEmpty()) {
            newMetadataChangeRecord.setSwitchoverPairId(request.switchoverPairId());
        } else {
            newMetadataChangeRecord.setSwitchoverPairId(existingMetadata.switchoverPairId());
        }

        // The generation is not required to grow here; alterClusterLink already enforced that for
        // set values, and -1 skips that check and keeps the stored generation in this branch.
        if (request.generation() != -1L) {
            newMetadataChangeRecord.setGeneration(request.generation());
        } else {
            newMetadataChangeRecord.setGeneration(existingMetadata.generation());
        }

        return newMetadataChangeRecord;
    }

    /**
     * Returns a record with only isDeleted set; replay sees the flag and rebuilds the link without
     * metadata, so the other fields are not read.
     */
    private ClusterLinkSwitchoverMetadataRecord validateAndDeleteSwitchoverMetadata(
        Uuid linkId,
        AlterClusterLinksRequestData.AlterClusterLinkData request) {
        if (clusterLinks.get(linkId).switchoverMetadata().isEmpty()) {
            throw new InvalidRequestException("Trying to delete switchover metadata that does not exist.");
        }

        return new ClusterLinkSwitchoverMetadataRecord().setIsDeleted(true);
    }

    /**
     * Allowed moves are PASSIVE to PENDING_ACTIVE to ACTIVE, ACTIVE to PENDING_PASSIVE to PASSIVE,
     * ACTIVE to INACTIVE, and INACTIVE to PENDING_PASSIVE. A target of UNKNOWN, or of any state
     * not listed, is always allowed. Staying in the same state, such as ACTIVE to ACTIVE, is
     * refused.
     */
    private boolean verifySwitchoverStateTransition(SwitchoverState oldState, SwitchoverState newState) {
        switch (newState) {
            case UNKNOWN:
                return true;
            case ACTIVE:
                // To transition to the ACTIVE switchover state, the previous state must have been PENDING ACTIVE.
                return oldState == SwitchoverState.PENDING_ACTIVE;
            case PENDING_ACTIVE:
                // To transition to the PENDING ACTIVE switchover state, the previous state must have been PASSIVE.
                return oldState == SwitchoverState.PASSIVE;
            case PASSIVE:
                // To transition to the PASSIVE switchover state, the previous state must have been PENDING PASSIVE.
                return oldState == SwitchoverState.PENDING_PASSIVE;
            case PENDING_PASSIVE:
                // PENDING PASSIVE may follow ACTIVE, or INACTIVE when a new switchover begins.
                return oldState == SwitchoverState.INACTIVE || oldState == SwitchoverState.ACTIVE;
            case INACTIVE:
                // To transition to the INACTIVE switchover state, the previous state must have been ACTIVE.
                return oldState == SwitchoverState.ACTIVE;
            default:
                return true;
        }
    }

    /**
     * This is responsible for the replay of data to the controller's state machine. The cluster link records here
     * have already been validated.  The only errors that should occur in this method should be logic related, that
     * should never occur or it means an error in logic.
     */
    public void replay(ClusterLinkRecord clusterLinkRecord) {
        log.info("Created cluster link {} with ID {}", clusterLinkRecord.clusterLinkName(), clusterLinkRecord.clusterLinkId());
        // Both indexes are written from the same record, so lookups by name and by id agree after
        // replay.
        linkNameToId.put(clusterLinkRecord.clusterLinkName(), clusterLinkRecord.clusterLinkId());
        clusterLinks.put(clusterLinkRecord.clusterLinkId(), ClusterLinkRecordHandler.clusterLink(clusterLinkRecord));
        // Only a policy that also implements ClusterLinkInterceptor is notified; a plain policy,
        // or no policy, means no callback.
        createClusterLinkPolicy.filter(policy -> policy instanceof ClusterLinkInterceptor)
                .ifPresent(policy -> ((ClusterLinkInterceptor) policy).linkAdded(clusterLinkRecord.clusterLinkId(),
                        Optional.of(clusterLinkRecord.tenantPrefix()), clusterLinkRecord.linkMode()));
    }

    /**
     * Removal runs in this order: drop the link, clear its name entry, delete its configs, unlink
     * each topic tied to it, unlink its mirror topics, notify the interceptor, and lastly unlink
     * ACLs. A record for an unknown id is treated as a logic error, logged, and thrown as
     * IllegalStateException.
     */
    public void replay(RemoveClusterLinkRecord removeClusterLinkRecord) {
        ClusterLink removedLink = clusterLinks.remove(removeClusterLinkRecord.clusterLinkId());
        if (removedLink != null) {
            log.info("Deleting cluster link {} with ID {}", removeClusterLinkRecord.clusterLinkName(),
                    removeClusterLinkRecord.clusterLinkId());
            // The name index is cleared using the stored link's name, not the name carried in the
            // record.
            String linkName = removedLink.linkName();
            Uuid linkId = removedLink.linkId();
            linkNameToId.remove(linkName);
            configManager.deleteClusterLinkConfigs(linkId.toString());
            // Topic ids are collected and passed to topicUnlinker before unLinkMirrorTopics runs
            // for the same link.
            Set<Uuid> topicsInUse = mirrorTopicControl.topicIdsForClusterLinkId(linkId, false);
            topicsInUse.forEach(topicUnlinker);
            mirrorTopicControl.unLinkMirrorTopics(linkId, linkName);
            createClusterLinkPolicy.filter(policy -> policy instanceof ClusterLinkInterceptor)
                    .ifPresent(policy -> ((ClusterLinkInterceptor) policy)
                            .linkDeleted(linkId));
            aclUnlinker.accept(linkId);
        } else {
            log.error("Trying to remove cluster link {} with ID {}, but we have no record of it.",
                    removeClusterLinkRecord.clusterLinkName(), removeClusterLinkRecord.clusterLinkId());
            throw new IllegalStateException();
        }
    }
    /**
     * Rebuilds the link with its stored name, id, remote cluster id and mode, and takes the tenant
     * prefix from the record. Switchover metadata is dropped when the record marks it deleted,
     * replaced when the record carries it, and kept when the record has none. The name index is
     * left alone because the name does not change.
     */
    public void replay(ClusterLinkChangeRecord changeRecord) {
        Uuid linkId =  changeRecord.clusterLinkId();
        ClusterLink oldLink = clusterLinks.get(linkId);

        if (oldLink == null) {
            log.error("Trying to update cluster link {} with ID {} but we have no record of it.",
                changeRecord.clusterLinkName(), linkId);
            throw new IllegalStateException();
        }
        log.info("Updating cluster link {} with ID {}", oldLink.linkName(), linkId);

        ClusterLink newLink;
        if (changeRecord.switchoverMetadata() != null && changeRecord.switchoverMetadata().isDeleted()) {
            newLink = new ClusterLink(oldLink.linkName(),
                oldLink.linkId(),
                changeRecord.tenantPrefix(),
                oldLink.remoteClusterId(),
                oldLink.linkMode().lowerCaseName());
        } else if (changeRecord.switchoverMetadata() != null) {
            newLink = new ClusterLink(oldLink.linkName(),
                oldLink.linkId(),
                changeRecord.tenantPrefix(),
                oldLink.remoteClusterId(),
                oldLink.linkMode().lowerCaseName(),
                ClusterLinkRecordHandler.clusterLinkSwitchoverMetadata(changeRecord.switchoverMetadata()));
        } else {
            newLink = new ClusterLink(oldLink.linkName(),
                oldLink.linkId(),
                changeRecord.tenantPrefix(),
                oldLink.remoteClusterId(),
                oldLink.linkMode().lowerCaseName(),
                oldLink.switchoverMetadata().orElse(null));
        }

        clusterLinks.put(linkId, newLink);
    }

    /**
     * Emits one ClusterLinkRecord at version 1 per link as of the given epoch, each in its own
     * list, so every link goes out as a separate batch. Only clusterLinks is read; the name index
     * is rebuilt when these records are replayed.
     */
    public Iterator<List<ApiMessageAndVersion>> iterator(long epoch) {
        return clusterLinks.entrySet(epoch).stream()
            .map(entry -> List.of(new ApiMessageAndVersion(
                ClusterLinkRecordHandler.clusterLinkRecord(entry.getValue()),
                (short) 1))).iterator();
    }

    /**
     * Pairs the controller's link ids with the ids known to an interceptor policy; policyLinks is
     * empty when there is no policy or the policy is not an interceptor.
     */
    public static class ClusterLinkControlState {
        public final Set<Uuid> links;
        public final Optional<Set<Uuid>> policyLinks;
        ClusterLinkControlState(Set<Uuid> links,
                                Optional<Set<Uuid>> policyLinks) {
            this.links = links;
            this.policyLinks = policyLinks;
        }
    }

    /**
     * Supplies the id for a new link when the request leaves the id as ZERO_UUID.
     */
    public interface LinkIdGenerator {
        Uuid uuid();
    }

    /**
     * Default generator that returns a new random Uuid on each call.
     */
    public static class RandomLinkIdGenerator implements LinkIdGenerator {
        @Override
        public Uuid uuid() {
            return Uuid.randomUuid();
        }
    }
    
    /**
     * Turns any throwable from the name check into an ApiError, so callers compare against
     * ApiError.NONE instead of catching.
     */
    static ApiError validateLinkName(Optional<String> tenantPrefix, String linkName) {
        try {
            ClusterLinkUtils.validateLinkNameOrThrow(tenantPrefix, linkName);
            return ApiError.NONE;
        } catch (Throwable t) {
            return ApiError.fromThrowable(t);
        }
    }

    /**
     * ZERO_UUID means no id was supplied. SOURCE needs an id, DESTINATION forbids one, and
     * BIDIRECTIONAL forbids one only when connection.mode is inbound. Example: a BIDIRECTIONAL
     * link with connection.mode outbound or unset keeps a supplied id, and one without an id gets
     * a generated id.
     */
    private static Uuid validateAndGetLinkIdForClusterLink(
                                            CreateClusterLinksRequestData.EntryData clusterLinkData,
                                            ClusterLinkConfig.LinkMode linkMode,
                                            Map<String, String> linkConfigs,
                                            LinkIdGenerator linkIdGenerator) {
        boolean linkIdProvided = !clusterLinkData.linkId().equals(Uuid.ZERO_UUID);

        switch (linkMode) {
            case SOURCE:
                if (!linkIdProvided) {
                    throw new InvalidRequestException("Cluster link id should be provided in source initiated cluster link.");
                }
                break;

            case DESTINATION:
                if (linkIdProvided) {
                    throw new InvalidRequestException("Unexpected cluster link id " + clusterLinkData.linkId()
                        + ". Should not be provided for destination initiated cluster link.");
                }
                break;

            case BIDIRECTIONAL:
                // A link ID must not be provided for links with inbound connections.
                String connectionMode = linkConfigs.get("connection.mode");
                // The comparison ignores case, so INBOUND, inbound and Inbound all count as
                // inbound.
                boolean isInbound = connectionMode != null && connectionMode.equalsIgnoreCase(
                    ClusterLinkDescription.ConnectionMode.INBOUND.name().toLowerCase(Locale.ROOT));

                if (linkIdProvided && isInbound) {
                    throw new InvalidRequestException("Unexpected cluster link id " + clusterLinkData.linkId()
                        + ". Should not be provided for bi-directional cluster link with inbound connections.");
                }
                break;

            default:
                throw new InvalidRequestException("Unknown link mode " + linkMode);
        }

        // Select the linkId. Use the provided linkId, or generate a new one.
        if (!clusterLinkData.linkId().equals(Uuid.ZERO_UUID)) {
            return clusterLinkData.linkId();
        }
        return linkIdGenerator.uuid();
    }

    /**
     * Maps every key to a SET operation; with a repeated key the later value wins, whereas
     * toConfigMap throws.
     */
    static Map<String, Map.Entry<AlterConfigOp.OpType, String>> toAlterConfigs(
           List<CreateClusterLinksRequestData.ConfigData> configData) {
        Map<String, Map.Entry<AlterConfigOp.OpType, String>> configMap = new HashMap<>();
        configData.forEach(configKeyValue ->
           configMap.put(
               configKeyValue.key(), new AbstractMap.SimpleImmutableEntry<>(AlterConfigOp.OpType.SET, configKeyValue.value())));
        return configMap;
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated key and NullPointerException on
     * a null value.
     */
    static Map<String, String> toConfigMap(List<CreateClusterLinksRequestData.ConfigData> configData) {
        return configData.stream().collect(
                Collectors.toMap(CreateClusterLinksRequestData.ConfigData::key, CreateClusterLinksRequestData.ConfigData::value));
    }

    /**
     * Falls back to DESTINATION's name when link.mode is absent; any other value is parsed by
     * LinkMode.fromString.
     */
    static ClusterLinkConfig.LinkMode getLinkMode(Map<String, String> clusterLinkConfig) {
        return ClusterLinkConfig.LinkMode.fromString(
                clusterLinkConfig.getOrDefault("link.mode", ClusterLinkConfig.LinkMode.DESTINATION.name()));
    }

    /**
     * Wraps the id set in an unmodifiable view, so callers cannot change the link map through it.
     */
    public ClusterLinkControlState getClusterLinkControlState() {
        var policyLinks = createClusterLinkPolicy.filter(policy -> policy instanceof ClusterLinkInterceptor)
                .map(policy -> ((ClusterLinkInterceptor) policy).links());
        return new ClusterLinkControlState(
                Collections.unmodifiableSet(clusterLinks.keySet()),
                policyLinks);
    }

    /**
     * True only for ids already replayed into clusterLinks, not for links pending in an unapplied
     * request.
     */
    public boolean isValidLinkId(Uuid linkId) {
        return clusterLinks.containsKey(linkId);
    }
}
