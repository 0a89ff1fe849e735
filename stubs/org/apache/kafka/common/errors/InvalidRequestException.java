// Stand-in for the client library's InvalidRequestException.
package org.apache.kafka.common.errors;

public class InvalidRequestException extends ApiException {
    public InvalidRequestException(String message) {
        super(message);
    }
}
