// Stand-in for ApiMessageAndVersion: a record and its version.
package org.apache.kafka.server.common;

import org.apache.kafka.common.protocol.ApiMessage;

public record ApiMessageAndVersion(ApiMessage message, short version) {
}
