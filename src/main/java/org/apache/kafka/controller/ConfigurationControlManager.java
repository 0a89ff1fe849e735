/*
 * Holds configs per resource in memory, changed by replaying ConfigRecords and by dropping a
 * link's configs. incrementalAlterConfigs validates a batch and turns it into records plus
 * per-resource results without touching the map. replay applies one record, and
 * deleteClusterLinkConfigs removes a link's configs directly, without a record.
 */
package org.apache.kafka.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.metadata.ConfigRecord;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.ApiError;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.server.common.ApiMessageAndVersion;

public class ConfigurationControlManager {
    /**
     * Maps each resource to its name-value configs; the inner map is created on the first record
     * for that resource.
     */
    private final Map<ConfigResource, Map<String, String>> configs = new HashMap<>();

    // The principal is for an alter-config policy, and none is configured here.
    public ControllerResult<Map<ConfigResource, ApiError>> incrementalAlterConfigs(
        Map<ConfigResource, Map<String, Map.Entry<AlterConfigOp.OpType, String>>> configChanges,
        boolean newlyCreatedResource,
        KafkaPrincipal principal,
        boolean validateOnly) {
        final List<ApiMessageAndVersion> records = new ArrayList<>();
        final Map<ConfigResource, ApiError> results = new HashMap<>();
        configChanges.forEach((resource, changes) -> {
            // A single change with an empty name or a null value fails the whole resource with
            // INVALID_REQUEST and no records, while the other resources in the batch still
            // proceed.
            if (changes.entrySet().stream().anyMatch(c ->
                    c.getKey() == null || c.getKey().isEmpty() || c.getValue().getValue() == null)) {
                results.put(resource, new ApiError(Errors.INVALID_REQUEST, "Each config of " + resource
                    + " needs a name and a value."));
                return;
            }
            // Read before any record of this batch is replayed, so it reflects the state as of the
            // call.
            Map<String, String> current = getConfigs(resource);
            changes.forEach((name, change) -> {
                // Setting a value that an existing resource already holds writes nothing.
                if (newlyCreatedResource || !change.getValue().equals(current.get(name))) {
                    records.add(new ApiMessageAndVersion(new ConfigRecord()
                        .setResourceType((byte) resource.type().ordinal())
                        .setResourceName(resource.name())
                        .setName(name)
                        .setValue(change.getValue()), (short) 0));
                }
            });
            results.put(resource, ApiError.NONE);
        });
        // validateOnly keeps the results but drops the records, so nothing gets replayed.
        return ControllerResult.atomicOf(validateOnly ? List.of() : records, results);
    }

    public void replay(ConfigRecord record) {
        ConfigResource resource = new ConfigResource(ConfigResource.Type.values()[record.resourceType()], record.resourceName());
        // Replaying a name overwrites its earlier value.
        configs.computeIfAbsent(resource, r -> new HashMap<>()).put(record.name(), record.value());
    }

    public Map<String, String> getConfigs(ConfigResource resource) {
        // An unknown resource gives an immutable empty map.
        return configs.getOrDefault(resource, Map.of());
    }

    public void deleteClusterLinkConfigs(String linkId) {
        // Link configs are keyed by the link id as the resource name.
        configs.remove(new ConfigResource(ConfigResource.Type.CLUSTER_LINK, linkId));
    }
}
