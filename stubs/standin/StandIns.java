/*
 * Starts both stand-ins, the FTP server serving the folder named as the one argument and the
 * mail server; they run until the process is stopped.
 */
package standin;

import java.io.File;

public final class StandIns {
  public static void main(String[] args) throws Exception {
    FtpStandIn.start(new File(args[0]));
    SmtpStandIn.start();
  }
}
