/*
 * Holds the cluster's metadata version, set by chaining setMetadataVersion and read through
 * metadataVersionOrThrow, which throws until a version has been set.
 */
package org.apache.kafka.controller;

import org.apache.kafka.server.common.MetadataVersion;

public class FeatureControlManager {
    private MetadataVersion metadataVersion;

    public FeatureControlManager setMetadataVersion(MetadataVersion metadataVersion) {
        this.metadataVersion = metadataVersion;
        return this;
    }

    public MetadataVersion metadataVersionOrThrow() {
        if (metadataVersion == null) {
            throw new IllegalStateException("The metadata version is not set yet.");
        }
        return metadataVersion;
    }
}
