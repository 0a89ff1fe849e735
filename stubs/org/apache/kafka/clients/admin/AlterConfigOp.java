// Stand-in for AlterConfigOp: the kind of a config change.
package org.apache.kafka.clients.admin;

public class AlterConfigOp {
    public enum OpType {
        SET
    }
}
