/*
 * Loads settings from JVote.props in the user's home directory into this Properties table, fills
 * in defaults for missing keys, and copies the values into public fields that the rest of the
 * program reads and edits. save copies four of those fields back into the table and writes the
 * file, so edits to them reach disk only through save. newbie marks a first run.
 */
package com.valdarel.JVote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * JVote's user settings, kept in JVote.props in the user's home directory.
 */
class JVoteProps extends Properties {

  public boolean newbie = false;
  public String email, passwd;
  public String smtpHost;
  /**
   * Starts as the JVM temp directory, which serves as the default when voteDir is missing from the
   * file, and is then replaced by the table's value.
   */
  public String voteDir = System.getProperty("java.io.tmpdir");
  public String ftpServer, emailSubmit;

  static final String s_email = "email";
  static final String s_smtpHost = "smtpHost";
  static final String s_passwd = "passwd";
  static final String s_voteDir = "voteDir";
  static final String s_ftpServer = "ftpServer";
  static final String s_emailSubmit = "emailSubmit";

  public JVoteProps() {
    super();
    // grab the properties from home directory object file
    try {
      FileInputStream fip = new FileInputStream(
              System.getProperty("user.home") +
              File.separator + "JVote.props");
      this.load(fip);
      fip.close();
    } catch (Exception e) {
      // Any failure to read the file, including its absence, counts as a first run.
      System.out.println("Exception while loading props:" + e);
      newbie = true;
    }
    // fill in defaults for missing settings
    if (this.getProperty(s_smtpHost) == null)
      this.setProperty(s_smtpHost, "your.smtp.host.com");
    if (this.getProperty(s_email) == null) this.setProperty(s_email, "your@email.address");
    if (this.getProperty(s_passwd) == null) this.setProperty(s_passwd, "yourIRTCpasswd");
    if (this.getProperty(s_voteDir) == null) this.setProperty(s_voteDir, voteDir);
    // uses a default if null
    ftpServer = this.getProperty(s_ftpServer);
    if (ftpServer == null) ftpServer = "ftp.irtc.org";
    emailSubmit = this.getProperty(s_emailSubmit);
    if (emailSubmit == null) emailSubmit = "irtc-vote@irtc.org";
    // store a local copy
    smtpHost = this.getProperty(s_smtpHost);
    email = this.getProperty(s_email);
    passwd = this.getProperty(s_passwd);
    voteDir = this.getProperty(s_voteDir);
  }

  public void save() {
    printProps();
    // put current info into props
    try {
      // Properties.setProperty throws NullPointerException on a null value; the catch then logs it
      // and the file is not written.
      this.setProperty(s_smtpHost, smtpHost);
      this.setProperty(s_email, email);
      this.setProperty(s_passwd, passwd);
      this.setProperty(s_voteDir, voteDir);
      FileOutputStream fop = new FileOutputStream(
              System.getProperty("user.home") +
              File.separator + "JVote.props");
      this.store(fop, "JVote properties");
      fop.close();
    } catch (Exception e) {
      System.out.println("Exception while saving props:" + e);
      printProps();
    }
  }

  public void printProps() {
    list(System.out);
  }

  /**
   * Looks up the three text fields by component name; when a field is not found, that setting
   * keeps its current value.
   */
  public void setPropsFrom(OptionsDialog d) {
    JTextField jt = (JTextField) getComponent(d, "emailTextField");
    if (jt != null) this.email = jt.getText();
    jt = (JTextField) getComponent(d, "passwdTextField");
    if (jt != null) this.passwd = jt.getText();
    jt = (JTextField) getComponent(d, "smtpTextField");
    if (jt != null) this.smtpHost = jt.getText();
  }

  /**
   * Searches only the direct children of the dialog's content pane, not nested containers, and
   * casts each child to JComponent.
   */
  private JComponent getComponent(OptionsDialog d, String name) {
    int c = d.getContentPane().getComponentCount();
    for (int i = 0; i < c; i++) {
      JComponent comp = (JComponent) d.getContentPane().getComponent(i);
      if (comp.getName() == name) return comp;
    }
    System.out.println("Error: Can't find field " + name + " in OptionsDialog");
    return null;
  }


}
