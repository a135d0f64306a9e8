/*
 * Stand-in for the user's mail server (setting smtpHost), for tests and tries on this machine:
 * SubEthaSMTP on port 25 of localhost, taking every message, printing its sender, recipient and
 * text, and keeping them in messages.
 */
package standin;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.subethamail.smtp.server.SMTPServer;

public final class SmtpStandIn {
  /** Each message taken, once for each recipient: {sender, recipient, text}. */
  public static final List<String[]> messages = new CopyOnWriteArrayList<>();

  /** Starts taking mail; stop the returned server when done. */
  public static SMTPServer start() {
    SMTPServer server = SMTPServer.port(25).bindAddress(InetAddress.getLoopbackAddress())
        .messageHandler((context, from, to, data) -> {
          String text = new String(data, StandardCharsets.UTF_8);
          System.out.println("Mail from " + from + " to " + to + ":\n" + text);
          messages.add(new String[] {from, to, text});
        }).build();
    server.start();
    System.out.println("Mail stand-in on localhost:25");
    return server;
  }
}
