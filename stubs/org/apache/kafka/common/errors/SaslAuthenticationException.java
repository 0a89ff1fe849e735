// Stand-in for the client library's SaslAuthenticationException.
package org.apache.kafka.common.errors;

public class SaslAuthenticationException extends ApiException {
    public SaslAuthenticationException(String message) {
        super(message);
    }
}
