// Stand-in for the client library's UnsupportedVersionException.
package org.apache.kafka.common.errors;

public class UnsupportedVersionException extends ApiException {
    public UnsupportedVersionException(String message) {
        super(message);
    }
}
