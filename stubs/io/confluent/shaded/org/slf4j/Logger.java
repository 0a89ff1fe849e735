// Stand-in for the relocated slf4j Logger: writes through slf4j after a prefix.
package io.confluent.shaded.org.slf4j;

public class Logger {
    private final org.slf4j.Logger log;
    private final String prefix;

    public Logger(org.slf4j.Logger log, String prefix) {
        this.log = log;
        this.prefix = prefix;
    }

    public void debug(String format, Object... args) {
        log.debug(prefix + format, args);
    }

    public void info(String format, Object... args) {
        log.info(prefix + format, args);
    }

    public void error(String format, Object... args) {
        log.error(prefix + format, args);
    }
}
