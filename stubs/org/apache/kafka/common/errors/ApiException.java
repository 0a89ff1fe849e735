// Stand-in for the client library's ApiException: the base of every error a request can answer with.
package org.apache.kafka.common.errors;

public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
