/*
 * Runs the program end to end. Each test writes a three-picture round into a temporary folder with
 * Rounds.make and points user.home at a fresh folder. That folder's JVote.props names the form as
 * the last file used, so JVote.main reopens it, and Gui then drives the windows it opens. The
 * fields filled by start() are shared by the test bodies, so start() must run after any edit() of
 * the form and before any lookup. FTP and SMTP servers are started only by the tests that need
 * them, and close() stops them, disposes every window and empties the captured mail.
 */
package com.valdarel.JVote;

import static com.valdarel.JVote.Gui.button;
import static com.valdarel.JVote.Gui.edt;
import static com.valdarel.JVote.Gui.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.valdarel.net.SMTPOut;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.server.SMTPServer;

import standin.FtpStandIn;
import standin.SmtpStandIn;

/** The jobs, driven through the windows that JVote.main opens, against the stand-ins in stubs/. */
class JobsTest {
  /**
   * Tool tips of the toolbar buttons; Gui.button matches on either text or tool tip, and each of
   * these must carry an icon.
   */
  static final String[] TOOLS = {"Work with a different IRTC round", "Set JVote Options", "About JVote",
      "EMail your vote file to the IRTC", "Sort the Thumbnails alphabetically", "Sort the thumbnails by your vote"};

  /**
   * JUnit makes and removes these per test: work holds the round being voted, served is the root
   * the FTP server shares, and local is the working folder picked in the directory manager.
   */
  @TempDir File work, served, local;
  /**
   * Stays null unless a test starts a server; close() stops only the non-null ones.
   */
  FtpServer ftp;
  SMTPServer smtp;
  File home, form;
  Window frame;
  JVoteMainPanel main;
  JList list;
  VotePanel vp;

  @BeforeEach
  void round() throws Exception {
    // Round 2003-04-30 with pictures p1-alpha, p2-beta and p3-gamma, whose form is then given
    // p2-beta's votes.
    form = Rounds.make(work, "2003-04-30", "p1-alpha", "p2-beta", "p3-gamma");
    Files.write(form.toPath(), voted(new String(Files.readAllBytes(form.toPath()))).getBytes());
    // Backslashes are doubled because Properties.load reads a backslash as an escape, so a Windows
    // path would otherwise lose its separators.
    home = Gui.home("email=voter@example.org", "passwd=secret", "smtpHost=localhost", "ftpServer=localhost",
        "emailSubmit=votes@example.org", "voteDir=" + work.getPath().replace("\\", "\\\\"), "mru=" + form.getPath().replace("\\", "\\\\"));
  }

  @AfterEach
  void close() throws Exception {
    // Windows go first, so the next test's lookup of the "JVote" title cannot find a leftover
    // frame.
    Gui.disposeAll();
    if (ftp != null) ftp.stop();
    if (smtp != null) smtp.stop();
    // The list is static and outlives each server, so without this a later test would read an
    // earlier test's mail.
    SmtpStandIn.messages.clear();
  }

  /** Adds text to the vote form right after the first place where this text stands. */
  void edit(String after, String added) throws Exception {
    // The form is read, changed and written back; the text after must occur in it.
    Files.write(form.toPath(), insert(new String(Files.readAllBytes(form.toPath())), after, added).getBytes());
  }

  /** The form with p2-beta voted 12, 7, 3 and commented. */
  static String voted(String form) {
    // Each score goes right after the colon of its rate line, giving "...(1 .. 20): 12".
    form = insert(form, Rounds.rate("p2-beta", Votes.ART), " 12");
    form = insert(form, Rounds.rate("p2-beta", Votes.TECH), " 7");
    form = insert(form, Rounds.rate("p2-beta", Votes.COI), " 3");
    // Matches without the leading ">>>>> " because insert looks for a substring.
    return insert(form, "Comments on p2-beta.jpg:\r\n", "moody light\r\n");
  }

  static String insert(String s, String after, String added) {
    // Only the first occurrence counts: for s = "ab:cd", after = ":" gives i = 3 and "ab:" + added
    // + "cd".
    int i = s.indexOf(after) + after.length();
    return s.substring(0, i) + added + s.substring(i);
  }

  void start() throws Exception {
    // invokeLater keeps the test thread free; Gui.window then polls up to ten seconds for the
    // frame titled "JVote".
    SwingUtilities.invokeLater(() -> JVote.main(new String[0]));
    frame = Gui.window("JVote");
    // Each lookup takes the first match of a depth-first search of the frame, one component of
    // each kind being expected.
    main = edt(() -> find(frame, JVoteMainPanel.class, x -> true));
    list = edt(() -> find(frame, JList.class, x -> true));
    vp = edt(() -> find(frame, VotePanel.class, x -> true));
  }

  ThumbPic thumb(int i) {
    return (ThumbPic) list.getModel().getElementAt(i);
  }

  String label(String tip) throws Exception {
    // These labels are told apart by tool tip, since their text is what gets checked.
    return edt(() -> find(frame, JLabel.class, l -> tip.equals(l.getToolTipText())).getText());
  }

  @Test
  void startShowsToolbarAndReopensLastVoteFile() throws Exception {
    start();
    JToolBar bar = edt(() -> find(frame, JToolBar.class, x -> true));
    for (String tool : TOOLS) assertNotNull(button(bar, tool).getIcon(), tool);
    // Three entries show the form named by mru was loaded at start.
    assertEquals(3, edt(() -> list.getModel().getSize()));
  }

  @Test
  void firstStartOpensOptions() throws Exception {
    // No lines means no JVote.props, the first-start case; this replaces the home set by round().
    Gui.home();
    SwingUtilities.invokeLater(() -> JVote.main(new String[0]));
    Gui.click(button(Gui.window("JVote Options"), "Cancel"));
    // After Cancel on a first start the mail button stays disabled.
    assertFalse(edt(button(Gui.window("JVote"), "EMail your vote file to the IRTC")::isEnabled));
  }

  @Test
  void optionsShowAndKeepSettingsOnlyOnOK() throws Exception {
    start();
    // The same dialog is closed three ways, and only OK may keep what was typed.
    for (String way : new String[] {"Cancel", "close box", "OK"}) {
      // The options dialog is modal, so a click through invokeAndWait would block the test thread
      // until it closed.
      Gui.clickLater(button(frame, "Set JVote Options"));
      Window d = Gui.window("JVote Options");
      JTextField[] fields = edt(() -> new JTextField[] {
          find(d, JTextField.class, f -> "emailTextField".equals(f.getName())),
          find(d, JTextField.class, f -> "passwdTextField".equals(f.getName())),
          find(d, JTextField.class, f -> "smtpTextField".equals(f.getName()))});
      String[] old = {"voter@example.org", "secret", "localhost"}, entered = {"new@example.org", "newpw", "mail.example.org"};
      // Reading the old values at the start of each pass is what shows the previous Cancel or
      // close box kept nothing.
      for (int i = 0; i < 3; i++) {
        // The lambdas need an effectively final copy of i.
        int f = i;
        assertEquals(old[f], edt(fields[f]::getText));
        edt(() -> { fields[f].setText(entered[f]); return null; });
      }
      if (way.equals("close box"))
        edt(() -> { d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)); return null; });
      else
        Gui.click(button(d, way));
      // The settings are read only after the dialog has gone.
      Gui.await("dialog closed", () -> !d.isShowing());
      String[] now = way.equals("OK") ? entered : old;
      assertArrayEquals(now, new String[] {main.props.email, main.props.passwd, main.props.smtpHost}, way);
    }
  }

  @Test
  void loadingShowsTopicCountAndThumbnailsAndTakesSettings() throws Exception {
    // Adds a second image line for p2-beta and one for p4-nothumb, which no zip holds; four
    // entries are expected from these five image lines.
    edit("End Comments on p3-gamma.jpg\r\n", "image:    p2-beta.jpg 1234 bytes\r\nimage:    p4-nothumb.jpg 99 bytes\r\n");
    start();
    assertEquals(4, edt(() -> list.getModel().getSize()));
    assertEquals("Reflections", label("This round's topic"));
    // One voted picture (p2-beta) of four, followed by two spaces as the label shows them.
    assertEquals("1/4  ", label("images you've voted on / images in this round"));
    assertEquals("2003-04-30", edt(() -> find(frame, JLabel.class, l -> l.getText().startsWith("2003")).getText()));
    // The header takes the address and password from the settings, not the form's old ones.
    assertTrue(main.votes.header.contains(">>>>> Registration E-Mail Address: voter@example.org\r\n"));
    assertTrue(main.votes.header.contains(">>>>> Registration Password: secret\r\n"));
    assertNotNull(thumb(0).icon);
  }

  @Test
  void badLineAsksWhetherToGoOn() throws Exception {
    // A technical score of 25 is outside 1..20, so loading stops at p1-alpha's rate line and asks.
    edit(Rounds.rate("p1-alpha", Votes.TECH), " 25");
    for (String answer : new String[] {"Yes", "No"}) {
      SwingUtilities.invokeLater(() -> JVote.main(new String[0]));
      Gui.click(button(Gui.window("JVote - Parse Error"), answer));
      start();
      // Yes goes on and loads all three pictures; No keeps only p1-alpha, parsed before the bad
      // line.
      assertEquals(answer.equals("Yes") ? 3 : 1, main.votes.size(), answer);
      Gui.disposeAll();
    }
  }

  @Test
  void selectingShowsBorderScoresDescriptionAndPicture() throws Exception {
    // Two pictures that no zip holds; p4-delta names a description, p5-eps none.
    edit("End Comments on p3-gamma.jpg\r\n", "image:    p4-delta.jpg 99 bytes\r\nDescription:  p4-delta.txt\r\n"
        + "image:    p5-eps.jpg 99 bytes\r\n");
    start();
    // The vote boxes stay disabled until a picture is selected.
    assertFalse(edt(vp.lcbArt.cbVote::isEnabled));
    edt(() -> { list.setSelectedIndex(1); return null; });
    // The selected thumbnail gets a red LineBorder, which may be set after the selection, so it is
    // awaited.
    Gui.await("red border", () -> ((LineBorder) thumb(1).getBorder()).getLineColor().equals(Color.red));
    assertTrue(edt(vp.lcbArt.cbVote::isEnabled));
    // The boxes show the stored votes 12, 7 and 3 written by voted().
    assertEquals("12", edt(vp.lcbArt.cbVote::getSelectedItem));
    assertEquals("7", edt(vp.lcbTech.cbVote::getSelectedItem));
    assertEquals("3", edt(vp.lcbCoi.cbVote::getSelectedItem));
    assertEquals("moody light", edt(vp.comments::getText).trim());
    // The description pane is found by its HTML content type; TITLE is bolded and the TOPIC line
    // is left out.
    String html = edt(() -> find(frame, JTextPane.class, t -> t.getContentType().equals("text/html")).getText());
    assertTrue(html.contains("<b>TITLE:</b> Title of p2-beta"), html);
    assertFalse(html.contains("TOPIC"), html);
    assertTrue(thumb(1).getPic().description.s.endsWith("plain text</PRE>"));
    // Selecting p2-beta also opens a window titled with its name.
    Gui.window("JVote - p2-beta");
    String images = new File(form.getParentFile(), "images-1.zip").getCanonicalPath();
    // On Linux /proc/self/fd lists this process's open descriptors, so none resolving to
    // images-1.zip shows the zip was closed after the picture was read.
    for (File fd : new File("/proc/self/fd").listFiles())
      assertFalse(fd.getCanonicalPath().equals(images), "images-1.zip left open");
    // Selects p5-eps, then p4-delta; neither has text in all-text.zip, and the pane must not go on
    // showing p2-beta's description.
    for (int i = 4; i > 2; i--) {
      int pic = i;
      edt(() -> { list.setSelectedIndex(pic); return null; });
      assertFalse(edt(() -> find(frame, JTextPane.class, t -> t.getContentType().equals("text/html")).getText()).contains("p2-beta"), thumb(i).name);
    }
  }

  @Test
  void votingUpdatesPicThumbCountAndMailButton() throws Exception {
    new File(form.getParentFile(), "all-thumbs.zip").delete(); // votes show under the names alone
    start();
    AbstractButton mail = button(frame, "EMail your vote file to the IRTC");
    assertFalse(edt(mail::isEnabled));
    // i takes 0 and 2, p1-alpha and p3-gamma; p2-beta is already voted.
    for (int i = 0; i < 3; i += 2) {
      int pic = i;
      edt(() -> {
        list.setSelectedIndex(pic);
        vp.lcbArt.cbVote.setSelectedItem("20");
        // Technical scores 10 for p1-alpha and 12 for p3-gamma.
        vp.lcbTech.cbVote.setSelectedItem("" + (10 + pic));
        return null;
      });
      // The label reads art, tech, coi, with 0 for the concept score not yet set.
      assertEquals("20, " + (10 + pic) + ", 0", edt(() -> thumb(pic).voteLabel.getText()));
      edt(() -> { vp.lcbCoi.cbVote.setSelectedItem("5"); vp.comments.setText("fine work"); return null; });
    }
    Pic p3 = thumb(2).getPic();
    // p3-gamma: 20 + 12 + 5 = 37.
    assertEquals(37, p3.getSum());
    // The comment is held with the platform line separator, normalised here to compare.
    assertEquals("fine work\n", p3.comments.replace(System.lineSeparator(), "\n"));
    assertEquals("C", edt(() -> thumb(2).hasCommentsLabel.getText()));
    assertEquals("3/3  ", label("images you've voted on / images in this round"));
    // Disabled at start with one of three pictures voted, enabled once all three are.
    assertTrue(edt(mail::isEnabled));
    assertTrue(main.votes.changed);
  }

  @Test
  void sortingReordersAndKeepsSelection() throws Exception {
    start();
    // p3-gamma gets 20, 20 and 20; p2-beta keeps 12, 7 and 3; p1-alpha has none.
    edt(() -> {
      list.setSelectedIndex(2);
      vp.lcbArt.cbVote.setSelectedItem("20");
      vp.lcbTech.cbVote.setSelectedItem("20");
      vp.lcbCoi.cbVote.setSelectedItem("20");
      return null;
    });
    Gui.click(button(frame, "Sort the thumbnails by your vote"));
    assertEquals("p1-alpha p3-gamma p2-beta", names());
    // The selection stays with p3-gamma after the sort moved it.
    assertEquals("p3-gamma", edt(() -> main.votes.getSelectedPic().picName));
    Gui.click(button(frame, "Sort the Thumbnails alphabetically"));
    assertEquals("p1-alpha p2-beta p3-gamma", names());
    // Sorting back by name returns p3-gamma to index 2, still selected.
    assertEquals(2, edt(list::getSelectedIndex));
  }

  String names() throws Exception {
    return edt(() -> {
      StringBuilder s = new StringBuilder();
      for (int i = 0; i < list.getModel().getSize(); i++) s.append(i > 0 ? " " : "").append(thumb(i).name);
      return s.toString();
    });
  }

  @Test
  void aboutShowsVersion() throws Exception {
    start();
    Gui.clickLater(button(frame, "About JVote"));
    Window about = Gui.window("About JVote");
    // Fails unless a label reads exactly "Version 0.5".
    assertNotNull(edt(() -> find(about, JLabel.class, l -> l.getText().equals("Version 0.5"))));
    Gui.click(button(about, "OK"));
  }

  @Test
  void exitWritesSettingsAndChangedVoteForm() throws Exception {
    // A non-ASCII character checks the comment is saved unchanged; both reads and writes here use
    // the platform's default charset.
    edit("moody light", ", café");
    start();
    edt(() -> {
      list.setSelectedIndex(0);
      vp.lcbArt.cbVote.setSelectedItem("9");
      return null;
    });
    // Allows everything but exit, so the System.exit inside exitForm throws SecurityException
    // instead of ending the test run.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {}
      public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
    try {
      // edt rethrows the exception from the event thread, and it is caught here.
      edt(() -> { ((JVote) frame).exitForm(null); return null; });
    } catch (SecurityException expected) {
    } finally {
      // Removed in finally so the rest of the run goes on without it.
      System.setSecurityManager(null);
    }
    Properties p = new Properties();
    p.load(Files.newInputStream(new File(home, "JVote.props").toPath()));
    assertEquals("voter@example.org", p.getProperty("email"));
    assertEquals(form.getPath(), p.getProperty("mru"));
    // The form a fresh load and save should give: the settings' address and password, p2-beta's
    // votes, p1-alpha's art 9 and the edited comment, compared byte for byte with its CRLFs.
    String expected = insert(voted(Rounds.form("p1-alpha", "p2-beta", "p3-gamma")
        .replace("old@example.org", "voter@example.org").replace("oldpw", "secret")),
        Rounds.rate("p1-alpha", Votes.ART), " 9").replace("moody light", "moody light, café");
    assertEquals(expected, new String(Files.readAllBytes(form.toPath())));
  }

  @Test
  void directoryManagerDownloadsAndOpensARound() throws Exception {
    // The server root holds pub/stills/<round>/winvote, as Rounds.make lays it out.
    File stills = new File(served, "pub/stills");
    File remote = Rounds.make(stills, "2003-06-30", "q1", "q2").getParentFile();
    // A second round folder with no form in it, which must still be listed.
    new File(stills, "2003-05-31/winvote").mkdirs();
    // Serves served on localhost port 21.
    ftp = FtpStandIn.start(served);
    start();
    edt(() -> { list.setSelectedIndex(0); return null; });
    Gui.clickLater(button(frame, "Work with a different IRTC round"));
    DirectoryManagerDialog d = (DirectoryManagerDialog) Gui.window("JVote - Directory manager");

    Gui.clickLater(button(d, "1) Set Local working directory"));
    JFileChooser chooser = find(Gui.window("Open"), JFileChooser.class, x -> true);
    // The chooser dialog is titled "Open"; the temporary folder is picked and approved.
    edt(() -> { chooser.setSelectedFile(local); chooser.approveSelection(); return null; });
    Gui.await("working folder", () -> d.getLocalDir().equals(local.getAbsolutePath()));
    // A new empty folder lists no local rounds.
    assertTrue(d.localDirListModel.isEmpty());

    // Lists the round folders found on the server.
    Gui.click(button(d, "irtc.org"));
    assertEquals(new HashSet<>(Arrays.asList("2003-05-31", "2003-06-30")),
        new HashSet<>(Arrays.asList(d.irtcDirListModel.toArray())));
    JList rounds = edt(() -> find(d, JList.class, l -> l.getModel() == d.irtcDirListModel));
    edt(() -> { rounds.setSelectedValue("2003-06-30", false); return null; });
    Gui.click(button(d, "4) Download a round from IRTC.ORG"));
    // Downloading runs on its own thread, so the local entry is awaited.
    Gui.await("local round", () -> d.localDirListModel.contains("2003-06-30"));
    File got = new File(local, "2003-06-30/winvote");
    // Every file of the remote round must arrive byte for byte.
    for (File f : remote.listFiles())
      assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(got, f.getName()).toPath()), f.getName());
    edt(() -> {
      // The count is derived from the name in the progress label, here set by hand to the form's
      // name.
      d.downloadProgressLabel.setText("downloading 2003-06-30.txt");
      d.updateDownloadProgressTexts();
      return null;
    });
    // The count must equal the size of the downloaded form.
    assertEquals(new File(remote, "2003-06-30.txt").length() + " bytes received", edt(d.downloadCountLabel::getText));

    JList localRounds = edt(() -> find(d, JList.class, l -> l.getModel() == d.localDirListModel));
    edt(() -> { localRounds.setSelectedValue("2003-06-30", false); return null; });
    // OK opens the selected local round and makes the working folder the vote folder.
    Gui.click(button(d, "OK"));
    Gui.await("round opened", () -> list.getModel().getSize() == 2);
    assertEquals("Reflections", main.votes.topic);
    assertEquals(local.getAbsolutePath(), main.props.voteDir);
  }

  @Test
  void testMailGoesToTheEnteredAddress() throws Exception {
    // Listens on localhost port 25 and records every message.
    smtp = SmtpStandIn.start();
    start();
    Gui.clickLater(button(frame, "Set JVote Options"));
    Window options = Gui.window("JVote Options");
    edt(() -> {
      // The address is typed but not confirmed with OK; the test mail must still use it.
      find(options, JTextField.class, f -> "emailTextField".equals(f.getName())).setText("me@example.org");
      return null;
    });
    // Both clicks open modal dialogs, so the first is posted and the confirmation awaited.
    Gui.clickLater(button(options, "Test Mail"));
    Gui.click(button(Gui.window("Test Mail Sent"), "OK"));
    String[] m = SmtpStandIn.messages.get(0);
    // Sender and recipient are both the typed address.
    assertEquals("me@example.org", m[0]);
    assertEquals("me@example.org", m[1]);
    assertTrue(m[2].contains("Subject: JVote mail test"), m[2]);
  }

  @Test
  void mailSendsTheSavedVoteForm() throws Exception {
    // A comment line holding a lone dot, which ends an SMTP DATA block unless it is sent escaped.
    edit("Comments on p1-alpha.jpg:\r\n", "see below\r\n.\r\nthanks\r\n");
    smtp = SmtpStandIn.start();
    start();
    for (int i = 0; i < 3; i++) {
      int pic = i;
      edt(() -> {
        list.setSelectedIndex(pic);
        vp.lcbArt.cbVote.setSelectedItem("5");
        vp.lcbTech.cbVote.setSelectedItem("5");
        vp.lcbCoi.cbVote.setSelectedItem("5");
        return null;
      });
    }
    Gui.clickLater(button(frame, "EMail your vote file to the IRTC"));
    Gui.click(button(Gui.window("Vote Mail Sent"), "OK"));
    // Sending saves the form first; the saved text must carry p3-gamma's new concept score.
    String saved = new String(Files.readAllBytes(form.toPath()));
    assertTrue(saved.contains(Rounds.rate("p3-gamma", Votes.COI) + " 5\r\n"));
    String[] m = SmtpStandIn.messages.get(0);
    assertEquals("voter@example.org", m[0]);
    assertEquals("votes@example.org", m[1]);
    // Subject line naming the topic, a blank line, then the whole saved form, lone dot included.
    assertTrue(m[2].contains("Subject: JVote vote submission for Reflections\r\n\r\n" + saved), m[2]);
    // The form's path is made a folder, so saving fails before any mail is sent.
    form.delete();
    form.mkdir(); // a folder in its place can't be written, even by root
    Gui.clickLater(button(frame, "EMail your vote file to the IRTC"));
    Gui.click(button(Gui.window("Error"), "OK"));
    // The failed send shows an error and adds no second message.
    assertEquals(1, SmtpStandIn.messages.size());
  }

  @Test
  void sendingFailsWithAReason() throws Exception {
    SMTPOut out = new SMTPOut();
    out.setSMTPHost("localhost");
    // Nothing listens on port 25 yet, so the socket cannot be made.
    assertFalse(out.sendMessage("a@example.org", "b@example.org", "hi"));
    assertEquals("Failed to create socket", out.errMsg);
    // A server that rejects every message with 554, so the DATA step fails.
    smtp = SMTPServer.port(25).bindAddress(InetAddress.getLoopbackAddress()).messageHandler((c, from, to, data) -> {
      throw new RejectException(554, "no thanks");
    }).build();
    smtp.start();
    assertFalse(out.sendMessage("a@example.org", "b@example.org", "hi"));
    assertEquals("DATA response not 2xx or 3xx; was \"554 no thanks\r\n\"", out.errMsg);
    // The private socket must be closed after the failure.
    Field sock = SMTPOut.class.getDeclaredField("sock");
    sock.setAccessible(true);
    assertTrue(((Socket) sock.get(out)).isClosed());
  }

  @Test
  void downloadRefusesANameLeavingTheLocalFolder() throws Exception {
    List<String> fetched = new ArrayList<>();
    // Overrides the network calls; the listing holds one name that climbs out of the folder.
    FTPClient client = new FTPClient() {
      public void chdir(String dir) {}
      public String[] dir() { return new String[] {"../evil.zip", "good.zip"}; }
      public void setType(FTPTransferType t) {}
      public void get(String localPath, String remoteFile) { fetched.add(remoteFile); }
    };
    FTPThread t = new FTPThread(client);
    // Built on the event thread with no owner and not modal.
    t.setDirMan(edt(() -> new DirectoryManagerDialog(null, false)));
    t.setLocalDir(local.getPath());
    t.setRemoteDir("/pub/stills/x/winvote");
    // Runs on the test thread, so fetched is complete when it returns.
    t.run();
    // Nothing is fetched, good.zip included.
    assertEquals(new ArrayList<>(), fetched);
  }

  @Test
  void aSecondDownloadClickWhileOneRunsIsIgnored() throws Exception {
    // Holds the first download inside chdir until released.
    CountDownLatch release = new CountDownLatch(1);
    FTPClient client = new FTPClient() {
      public void chdir(String dir) {
        try {
          release.await();
        } catch (InterruptedException e) {
        }
      }
      public String[] dir() { return new String[0]; }
      public void setType(FTPTransferType t) {}
    };
    DirectoryManagerDialog d = edt(() -> new DirectoryManagerDialog(null, false));
    // The private client field is replaced so no connection is made.
    Field ftpc = DirectoryManagerDialog.class.getDeclaredField("ftpc");
    ftpc.setAccessible(true);
    ftpc.set(d, client);
    edt(() -> {
      d.setProps(new JVoteProps());
      d.irtcDirListModel.addElement("2003-06-30");
      find(d, JList.class, l -> l.getModel() == d.irtcDirListModel).setSelectedIndex(0);
      return null;
    });
    AbstractButton download = button(d, "4) Download a round from IRTC.ORG");
    // The second click comes while the first download is blocked in chdir.
    Gui.click(download);
    Gui.click(download);
    // Counts live FTPThread threads while the first is still held.
    long running = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof FTPThread).count();
    // Released before the assertion so the held thread ends even if it fails.
    release.countDown();
    assertEquals(1, running);
  }
}
