package org.apache.kafka.controller;

import java.util.List;
import org.apache.kafka.server.common.ApiMessageAndVersion;

// The records a request produces, to be written (all or none when atomic) and replayed, and its response.
public record ControllerResult<T>(List<ApiMessageAndVersion> records, T response, boolean isAtomic) {
    public static <T> ControllerResult<T> of(List<ApiMessageAndVersion> records, T response) {
        return new ControllerResult<>(records, response, false);
    }

    public static <T> ControllerResult<T> atomicOf(List<ApiMessageAndVersion> records, T response) {
        return new ControllerResult<>(records, response, true);
    }
}
