// Stand-in for the client library's PublicCredential: the public part of a credential.
package org.apache.kafka.common.network;

public record PublicCredential(String username, String mechanism) {
  public static PublicCredential saslCredential(String username, String mechanism) {
    return new PublicCredential(username, mechanism);
  }
}
