// Stand-in for ConfigRecord: one config of one resource.
package org.apache.kafka.common.metadata;

import org.apache.kafka.common.protocol.ApiMessage;

/**
 * Unlike Kafka's generated ConfigRecord, this stub has no field-based equals or hashCode.
 */
public class ConfigRecord implements ApiMessage {
    byte resourceType;
    String resourceName;
    String name;
    String value;

    public byte resourceType() { return resourceType; }
    public ConfigRecord setResourceType(byte v) { resourceType = v; return this; }
    public String resourceName() { return resourceName; }
    public ConfigRecord setResourceName(String v) { resourceName = v; return this; }
    public String name() { return name; }
    public ConfigRecord setName(String v) { name = v; return this; }
    public String value() { return value; }
    public ConfigRecord setValue(String v) { value = v; return this; }
}
