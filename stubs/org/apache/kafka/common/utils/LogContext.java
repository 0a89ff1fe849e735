// Stand-in for LogContext: loggers that lead each message with a prefix.
package org.apache.kafka.common.utils;

import io.confluent.shaded.org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogContext {
    private final String logPrefix;

    public LogContext(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    public Logger logger(Class<?> clazz) {
        return new Logger(LoggerFactory.getLogger(clazz), logPrefix);
    }
}
