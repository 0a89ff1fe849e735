// Stand-in for ApiMessage: what a record is.
package org.apache.kafka.common.protocol;

public interface ApiMessage {
}
