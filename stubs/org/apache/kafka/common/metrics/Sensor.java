// Stand-in for the client library's Sensor: counts what is recorded.
package org.apache.kafka.common.metrics;

import java.util.concurrent.atomic.AtomicLong;

public class Sensor {
  private final AtomicLong count = new AtomicLong();

  public void record() {
    count.incrementAndGet();
  }

  public long count() {
    return count.get();
  }
}
