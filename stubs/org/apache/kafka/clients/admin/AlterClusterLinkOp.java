// Stand-in for AlterClusterLinkOp: what an alter does to switchover metadata.
package org.apache.kafka.clients.admin;

import org.apache.kafka.common.errors.InvalidRequestException;

public enum AlterClusterLinkOp {
    CREATE,
    UPDATE,
    DELETE;

    public byte id() {
        return (byte) ordinal();
    }

    public static AlterClusterLinkOp forId(byte id) {
        if (id < 0 || id >= values().length) {
            throw new InvalidRequestException("Unknown alter cluster link op " + id);
        }
        return values()[id];
    }
}
