// Stand-in for ClusterLinkSwitchoverMetadata: a link's place in a switchover pair.
package io.confluent.link.api;

public record ClusterLinkSwitchoverMetadata(SwitchoverType switchoverType, long switchoverTimestamp,
                                            SwitchoverState switchoverState, short errorCode, String errorMessage,
                                            long controlPlaneTimestamp, String switchoverPairId, long generation) {

    public enum SwitchoverState {
        UNKNOWN, ACTIVE, PENDING_ACTIVE, PASSIVE, PENDING_PASSIVE, INACTIVE;

        public byte value() {
            return (byte) ordinal();
        }

        public static SwitchoverState fromValue(byte value) {
            return values()[value];
        }
    }

    public enum SwitchoverType {
        UNKNOWN, PLANNED, UNPLANNED;

        public byte value() {
            return (byte) ordinal();
        }

        public static SwitchoverType fromValue(byte value) {
            return values()[value];
        }
    }
}
