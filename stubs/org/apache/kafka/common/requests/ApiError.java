// Stand-in for ApiError: an error and its message.
package org.apache.kafka.common.requests;

import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.protocol.Errors;
import org.slf4j.LoggerFactory;

public record ApiError(Errors error, String message) {
    public static final ApiError NONE = new ApiError(Errors.NONE, null);

    public static ApiError fromThrowable(Throwable t) {
        // The library maps each ApiException subclass to its own error, but here every other type
        // becomes UNKNOWN_SERVER_ERROR.
        Errors error = t instanceof InvalidRequestException ? Errors.INVALID_REQUEST
            : t instanceof UnsupportedVersionException ? Errors.UNSUPPORTED_VERSION
            : Errors.UNKNOWN_SERVER_ERROR;
        return new ApiError(error, t.getMessage());
    }

    public static ApiError fromThrowableLogIfUnexpectedServerError(String message, Throwable t) {
        ApiError apiError = fromThrowable(t);
        if (apiError.error == Errors.UNKNOWN_SERVER_ERROR) {
            LoggerFactory.getLogger(ApiError.class).error(message, t);
        }
        return apiError;
    }
}
