// Stand-in for Uuid: a 128-bit id with value equality.
package org.apache.kafka.common;

import java.util.UUID;

public record Uuid(UUID value) {
    public static final Uuid ZERO_UUID = new Uuid(new UUID(0L, 0L));

    // A version 4 UUID has its version bits set, so it is never zero.
    public static Uuid randomUuid() {
        return new Uuid(UUID.randomUUID());
    }

    public static Uuid fromString(String str) {
        return new Uuid(UUID.fromString(str));
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
