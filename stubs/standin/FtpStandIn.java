/*
 * Stand-in for the competition's FTP server (setting ftpServer), for tests and tries on this
 * machine: Apache FtpServer on port 21 of localhost, anonymous login with any password, serving
 * one folder that holds pub/stills/<round>/winvote/...
 */
package standin;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public final class FtpStandIn {
  /** Starts serving root read-only; stop the returned server when done. */
  public static FtpServer start(File root) throws FtpException {
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("localhost");
    listener.setPort(21);
    FtpServerFactory factory = new FtpServerFactory();
    factory.addListener("default", listener.createListener());
    BaseUser anonymous = new BaseUser();
    anonymous.setName("anonymous");
    anonymous.setHomeDirectory(root.getAbsolutePath());
    factory.getUserManager().save(anonymous);
    FtpServer server = factory.createServer();
    server.start();
    System.out.println("FTP stand-in on localhost:21 serving " + root.getAbsolutePath());
    return server;
  }
}
