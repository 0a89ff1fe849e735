/*
 * Holds either a result or an ApiError; isResult checks only that the error is null, so a null
 * value passed to of(T) still counts as a result.
 */
package org.apache.kafka.controller;

import org.apache.kafka.common.requests.ApiError;

public record ResultOrError<T>(ApiError error, T result) {
    public static <T> ResultOrError<T> of(T result) {
        return new ResultOrError<>(null, result);
    }

    public static <T> ResultOrError<T> of(ApiError error) {
        return new ResultOrError<>(error, null);
    }

    public boolean isResult() {
        return error == null;
    }
}
