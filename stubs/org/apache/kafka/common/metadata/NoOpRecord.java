// Stand-in for NoOpRecord: a record that changes nothing.
package org.apache.kafka.common.metadata;

import org.apache.kafka.common.protocol.ApiMessage;

public class NoOpRecord implements ApiMessage {
}
