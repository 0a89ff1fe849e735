// Stand-in for LogContext: loggers that lead each message with a prefix.
package org.apache.kafka.common.utils;

import java.lang.reflect.Proxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogContext {
    private final String logPrefix;

    public LogContext(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    public Logger logger(Class<?> clazz) {
        Logger log = LoggerFactory.getLogger(clazz);
        // Every slf4j logging call takes its message as the first String argument.
        return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
            (proxy, method, args) -> {
                if (args != null && args.length > 0 && args[0] instanceof String message) {
                    args[0] = logPrefix + message;
                }
                return method.invoke(log, args);
            });
    }
}
