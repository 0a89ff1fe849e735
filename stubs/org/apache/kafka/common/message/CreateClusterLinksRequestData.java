// Stand-in for the CreateClusterLinks request.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;
import org.apache.kafka.common.Uuid;

public class CreateClusterLinksRequestData {
    List<EntryData> entries = new ArrayList<>();
    boolean validateOnly;

    public List<EntryData> entries() { return entries; }
    public CreateClusterLinksRequestData setEntries(List<EntryData> v) { entries = v; return this; }
    public boolean validateOnly() { return validateOnly; }
    public CreateClusterLinksRequestData setValidateOnly(boolean v) { validateOnly = v; return this; }

    public static class EntryData {
        String linkName;
        Uuid linkId = Uuid.ZERO_UUID;
        String tenantPrefix;
        String clusterId;
        List<ConfigData> configs = new ArrayList<>();

        public String linkName() { return linkName; }
        public EntryData setLinkName(String v) { linkName = v; return this; }
        public Uuid linkId() { return linkId; }
        public EntryData setLinkId(Uuid v) { linkId = v; return this; }
        public String tenantPrefix() { return tenantPrefix; }
        public EntryData setTenantPrefix(String v) { tenantPrefix = v; return this; }
        public String clusterId() { return clusterId; }
        public EntryData setClusterId(String v) { clusterId = v; return this; }
        public List<ConfigData> configs() { return configs; }
        public EntryData setConfigs(List<ConfigData> v) { configs = v; return this; }
    }

    public static class ConfigData {
        String key;
        String value;

        public String key() { return key; }
        public ConfigData setKey(String v) { key = v; return this; }
        public String value() { return value; }
        public ConfigData setValue(String v) { value = v; return this; }
    }
}
