// Stand-in for the broker's BrokerSession: the live broker a session UUID names.
package kafka.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.kafka.common.network.PublicCredential;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrokerSession {
  private static final Logger LOG = LoggerFactory.getLogger(BrokerSession.class);
  private static final Map<String, BrokerSession> SESSIONS = new ConcurrentHashMap<>();
  private final String uuid;
  private final List<PublicCredential> deletedCredentials = new CopyOnWriteArrayList<>();

  private BrokerSession(String uuid) {
    this.uuid = uuid;
  }

  public static BrokerSession open(String uuid) {
    BrokerSession session = new BrokerSession(uuid);
    SESSIONS.put(uuid, session);
    return session;
  }

  public static BrokerSession session(String uuid) {
    return SESSIONS.get(uuid);
  }

  public void close() {
    SESSIONS.remove(uuid, this);
  }

  // The full broker closes the connections that used the credential; here it is only kept.
  public void handleCredentialDelete(PublicCredential credential) {
    LOG.info("Broker session {} drops credential {}", uuid, credential);
    deletedCredentials.add(credential);
  }

  public List<PublicCredential> deletedCredentials() {
    return deletedCredentials;
  }
}
