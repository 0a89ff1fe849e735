// Stand-in for Errors, with the cluster link errors; a code is its position.
package org.apache.kafka.common.protocol;

public enum Errors {
    NONE,
    UNKNOWN_SERVER_ERROR,
    INVALID_REQUEST,
    POLICY_VIOLATION,
    UNSUPPORTED_VERSION,
    CLUSTER_LINK_NOT_FOUND,
    CLUSTER_LINK_EXISTS,
    CLUSTER_LINK_IN_USE;

    public static Errors forCode(short code) {
        return values()[code];
    }

    public short code() {
        return (short) ordinal();
    }
}
