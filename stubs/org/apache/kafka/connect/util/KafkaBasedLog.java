// Stand-in for Connect's KafkaBasedLog: a topic read from its start; here an in-memory topic shared by name.
package org.apache.kafka.connect.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;

public class KafkaBasedLog<K, V> {
  private record Message(Object key, Object value) { }

  private static final Map<String, List<Message>> TOPICS = new ConcurrentHashMap<>();
  private final List<Message> topic;
  private final BiConsumer<K, V> consumedCallback;
  private int position;

  // The in-memory topic needs none of the consumer settings; they are taken as the real log takes them.
  public KafkaBasedLog(String topic, Map<String, Object> consumerConfigs, BiConsumer<K, V> consumedCallback) {
    this.topic = TOPICS.computeIfAbsent(topic, t -> Collections.synchronizedList(new ArrayList<>()));
    this.consumedCallback = consumedCallback;
  }

  public void start() {
    readToEnd();
  }

  public void send(K key, V value) {
    topic.add(new Message(key, value));
  }

  @SuppressWarnings("unchecked")
  public synchronized Future<Void> readToEnd() {
    while (position < topic.size()) {
      Message message = topic.get(position++);
      consumedCallback.accept((K) message.key(), (V) message.value());
    }
    return CompletableFuture.completedFuture(null);
  }
}
