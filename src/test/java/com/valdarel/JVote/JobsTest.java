package com.valdarel.JVote;

import static com.valdarel.JVote.Gui.button;
import static com.valdarel.JVote.Gui.edt;
import static com.valdarel.JVote.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local jobs, driven through the windows that JVote.main opens. */
class JobsTest {
  static final String[] TOOLS = {"Work with a different IRTC round", "Set JVote Options", "About JVote",
      "EMail your vote file to the IRTC", "Sort the Thumbnails alphabetically", "Sort the thumbnails by your vote"};

  @TempDir File work;
  File home, form;
  Window frame;
  JVoteMainPanel main;
  JList list;
  VotePanel vp;

  @BeforeEach
  void round() throws Exception {
    form = Rounds.make(work, "2003-04-30", "p1-alpha", "p2-beta", "p3-gamma");
    Files.write(form.toPath(), voted(new String(Files.readAllBytes(form.toPath()))).getBytes());
    home = Gui.home("email=voter@example.org", "passwd=secret", "smtpHost=mail.example.org",
        "voteDir=" + work.getPath().replace("\\", "\\\\"), "mru=" + form.getPath().replace("\\", "\\\\"));
  }

  @AfterEach
  void close() throws Exception {
    Gui.disposeAll();
  }

  /** Adds text to the vote form right after the first place where this text stands. */
  void edit(String after, String added) throws Exception {
    Files.write(form.toPath(), insert(new String(Files.readAllBytes(form.toPath())), after, added).getBytes());
  }

  /** The form with p2-beta voted 12, 7, 3 and commented. */
  static String voted(String form) {
    form = insert(form, "p2-beta.jpg for artistic merit                                (1 .. 20):", " 12");
    form = insert(form, "p2-beta.jpg for technical merit                               (1 .. 20):", " 7");
    form = insert(form, "p2-beta.jpg for concept, originality, interpretation of theme (1 .. 20):", " 3");
    return insert(form, "Comments on p2-beta.jpg:\r\n", "moody light\r\n");
  }

  static String insert(String s, String after, String added) {
    int i = s.indexOf(after) + after.length();
    return s.substring(0, i) + added + s.substring(i);
  }

  void start() throws Exception {
    SwingUtilities.invokeLater(() -> JVote.main(new String[0]));
    frame = Gui.window("JVote");
    main = edt(() -> find(frame, JVoteMainPanel.class, x -> true));
    list = edt(() -> find(frame, JList.class, x -> true));
    vp = edt(() -> find(frame, VotePanel.class, x -> true));
  }

  ThumbPic thumb(int i) {
    return (ThumbPic) list.getModel().getElementAt(i);
  }

  String label(String tip) throws Exception {
    return edt(() -> find(frame, JLabel.class, l -> tip.equals(l.getToolTipText())).getText());
  }

  @Test
  void startShowsToolbarAndReopensLastVoteFile() throws Exception {
    start();
    JToolBar bar = edt(() -> find(frame, JToolBar.class, x -> true));
    for (String tool : TOOLS) assertNotNull(button(bar, tool).getIcon(), tool);
    assertEquals(3, edt(() -> list.getModel().getSize()));
  }

  @Test
  void firstStartOpensOptions() throws Exception {
    Gui.home();
    SwingUtilities.invokeLater(() -> JVote.main(new String[0]));
    Gui.click(button(Gui.window("JVote Options"), "Cancel"));
    Gui.window("JVote");
  }

  @Test
  void optionsShowAndKeepSettingsOnlyOnOK() throws Exception {
    start();
    String[][] cases = {{"Cancel", "voter@example.org"}, {"close box", "voter@example.org"}, {"OK", "new@example.org"}};
    for (String[] c : cases) {
      Gui.clickLater(button(frame, "Set JVote Options"));
      Window d = Gui.window("JVote Options");
      JTextField email = edt(() -> find(d, JTextField.class, f -> "emailTextField".equals(f.getName())));
      JTextField pw = edt(() -> find(d, JTextField.class, f -> "passwdTextField".equals(f.getName())));
      JTextField smtp = edt(() -> find(d, JTextField.class, f -> "smtpTextField".equals(f.getName())));
      assertEquals("secret", edt(pw::getText));
      assertEquals("mail.example.org", edt(smtp::getText));
      edt(() -> { email.setText("new@example.org"); return null; });
      if (c[0].equals("close box"))
        edt(() -> { d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)); return null; });
      else
        Gui.click(button(d, c[0]));
      Gui.await("dialog closed", () -> !d.isShowing());
      assertEquals(c[1], main.props.email, c[0]);
    }
  }

  @Test
  void loadingShowsTopicCountAndThumbnailsAndTakesSettings() throws Exception {
    start();
    assertEquals("Reflections", label("This round's topic"));
    assertEquals("1/3  ", label("images you've voted on / images in this round"));
    assertEquals("2003-04-30", edt(() -> find(frame, JLabel.class, l -> l.getText().startsWith("2003")).getText()));
    assertTrue(main.votes.header.contains(">>>>> Registration E-Mail Address: voter@example.org\r\n"));
    assertTrue(main.votes.header.contains(">>>>> Registration Password: secret\r\n"));
    assertNotNull(thumb(0).icon);
  }

  @Test
  void badLineAsksWhetherToGoOn() throws Exception {
    edit("p1-alpha.jpg for technical merit                               (1 .. 20):", " 25");
    for (String answer : new String[] {"Yes", "No"}) {
      SwingUtilities.invokeLater(() -> JVote.main(new String[0]));
      Gui.click(button(Gui.window("JVote - Parse Error"), answer));
      start();
      assertEquals(answer.equals("Yes") ? 3 : 1, main.votes.size(), answer);
      Gui.disposeAll();
    }
  }

  @Test
  void selectingShowsBorderScoresDescriptionAndPicture() throws Exception {
    start();
    assertFalse(edt(vp.lcbArt.cbVote::isEnabled));
    edt(() -> { list.setSelectedIndex(1); return null; });
    Gui.await("red border", () -> ((LineBorder) thumb(1).getBorder()).getLineColor().equals(Color.red));
    assertTrue(edt(vp.lcbArt.cbVote::isEnabled));
    assertEquals("12", edt(vp.lcbArt.cbVote::getSelectedItem));
    assertEquals("7", edt(vp.lcbTech.cbVote::getSelectedItem));
    assertEquals("3", edt(vp.lcbCoi.cbVote::getSelectedItem));
    assertEquals("moody light", edt(vp.comments::getText).trim());
    String html = edt(() -> find(frame, JTextPane.class, t -> t.getContentType().equals("text/html")).getText());
    assertTrue(html.contains("<b>TITLE:</b> Title of p2-beta"), html);
    assertFalse(html.contains("TOPIC"), html);
    Gui.window("JVote - p2-beta");
  }

  @Test
  void votingUpdatesPicThumbCountAndMailButton() throws Exception {
    start();
    AbstractButton mail = button(frame, "EMail your vote file to the IRTC");
    assertFalse(edt(mail::isEnabled));
    for (int i = 0; i < 3; i += 2) {
      int pic = i;
      edt(() -> {
        list.setSelectedIndex(pic);
        vp.lcbArt.cbVote.setSelectedItem("20");
        vp.lcbTech.cbVote.setSelectedItem("" + (10 + pic));
        return null;
      });
      assertEquals("20, " + (10 + pic) + ", 0", edt(() -> thumb(pic).voteLabel.getText()));
      edt(() -> { vp.lcbCoi.cbVote.setSelectedItem("5"); vp.comments.setText("fine work"); return null; });
    }
    Pic p3 = thumb(2).getPic();
    assertEquals(37, p3.getSum());
    assertEquals("fine work\n", p3.comments.replace(System.lineSeparator(), "\n"));
    assertEquals("C", edt(() -> thumb(2).hasCommentsLabel.getText()));
    assertEquals("3/3  ", label("images you've voted on / images in this round"));
    assertTrue(edt(mail::isEnabled));
    assertTrue(main.votes.changed);
  }

  @Test
  void sortingReordersAndKeepsSelection() throws Exception {
    start();
    edt(() -> {
      list.setSelectedIndex(2);
      vp.lcbArt.cbVote.setSelectedItem("20");
      vp.lcbTech.cbVote.setSelectedItem("20");
      vp.lcbCoi.cbVote.setSelectedItem("20");
      return null;
    });
    Gui.click(button(frame, "Sort the thumbnails by your vote"));
    assertEquals("p2-beta p3-gamma p1-alpha", names());
    assertEquals("p3-gamma", edt(() -> main.votes.getSelectedPic().picName));
    Gui.click(button(frame, "Sort the Thumbnails alphabetically"));
    assertEquals("p1-alpha p2-beta p3-gamma", names());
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
    assertNotNull(edt(() -> find(about, JLabel.class, l -> l.getText().equals("Version 0.5"))));
    Gui.click(button(about, "OK"));
  }

  @Test
  void exitWritesSettingsAndChangedVoteForm() throws Exception {
    start();
    edt(() -> {
      list.setSelectedIndex(0);
      vp.lcbArt.cbVote.setSelectedItem("9");
      return null;
    });
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {}
      public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
    try {
      edt(() -> { ((JVote) frame).exitForm(null); return null; });
    } catch (SecurityException expected) {
    } finally {
      System.setSecurityManager(null);
    }
    Properties p = new Properties();
    p.load(Files.newInputStream(new File(home, "JVote.props").toPath()));
    assertEquals("voter@example.org", p.getProperty("email"));
    assertEquals(form.getPath(), p.getProperty("mru"));
    String expected = insert(voted(Rounds.form("p1-alpha", "p2-beta", "p3-gamma")
        .replace("old@example.org", "voter@example.org").replace("oldpw", "secret")),
        "p1-alpha.jpg for artistic merit                                (1 .. 20):", " 9");
    assertEquals(expected, new String(Files.readAllBytes(form.toPath())));
  }
}
