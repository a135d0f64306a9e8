/*
 * Builds the main JVote window: a toolbar of action buttons and status labels sits above a
 * JVoteMainPanel, which holds the votes and the settings. The constructor builds the widgets and
 * hands the labels and the mail button to the panel so the panel can update them. It then reopens
 * the most recently used vote file and, on a first run, opens the options dialog. Toolbar handlers
 * pass work to the panel or to modal dialogs, and closing the window saves settings and changed
 * votes before the JVM exits.
 */
package com.valdarel.JVote;

import com.valdarel.net.SMTPOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class JVote extends JFrame {
  /**
   * Passed with versionMinor to the About dialog through setVersion.
   */
  public final int versionMajor = 0;
  public final int versionMinor = 5;

  // Variables declarations
  private JLabel filenameLabel;
  private JButton openButton;
  private JButton sortAlphaButton;
  private JButton optionsButton;
  private JButton sortRankButton;
  private JVoteMainPanel mainPanel;
  private JToolBar jToolBar1;
  private JButton mailButton;
  private JMenuItem Open;
  private JLabel topicLabel;
  private StatLabel statLabel;
  private JSeparator jSeparator1;
  private JButton aboutButton;
  private JMenu jMenu1;
  private JMenuBar jMenuBar1;
  // End of variables declarations

  public JVote() {
    // initByMRU gives Votes the filename label and sets the topic text, so these setters must run
    // before it or the panel would work with null labels.
    initComponents();
    mainPanel.setTopicLabel(topicLabel);
    mainPanel.setFilenameLabel(filenameLabel);
    mainPanel.setStatLabel(statLabel);
    mainPanel.setMailButton(mailButton);
    mainPanel.initByMRU();
    // newbie is set only when JVote.props could not be read, so a first run opens the modal
    // options dialog before the main window is shown.
    if (mainPanel.props.newbie) {
      // newbie - lets take em to the Options Page
      doOptionsDialog();
    }
  }

  /**
   * Builds the toolbar left to right in add order: open, options, about and mail buttons, a
   * separator, the two sort buttons, then the filename, topic and count labels; the main panel
   * fills the centre of the frame.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    jToolBar1 = new JToolBar();
    openButton = new JButton();
    optionsButton = new JButton();
    aboutButton = new JButton();
    mailButton = new JButton();
    jSeparator1 = new JSeparator();
    sortAlphaButton = new JButton();
    sortRankButton = new JButton();
    filenameLabel = new JLabel();
    topicLabel = new JLabel();
    statLabel = new StatLabel();
    mainPanel = new JVoteMainPanel();
    jMenuBar1 = new JMenuBar();
    jMenu1 = new JMenu();
    Open = new JMenuItem();

    setTitle("JVote");
    // Closing the window goes through exitForm, so settings and any changed votes are saved before
    // exit.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    }
    );

    jToolBar1.setMaximumSize(new Dimension(200, 32));
    jToolBar1.setMinimumSize(new Dimension(200, 32));
    jToolBar1.setPreferredSize(new Dimension(200, 32));
    jToolBar1.setMargin(new Insets(0, 0, 0, 100));
    // Each icon must exist on the classpath under /images, because the URL from getResource is
    // passed straight to ImageIcon.
    openButton.setIcon(new ImageIcon(getClass().getResource("/images/open.gif")));
    openButton.setToolTipText("Work with a different IRTC round");
    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openButtonActionPerformed(evt);
      }
    }
    );

    jToolBar1.add(openButton);

    optionsButton.setIcon(new ImageIcon(getClass().getResource("/images/configure.png")));
    optionsButton.setToolTipText("Set JVote Options");
    optionsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        optionsButtonActionPerformed(evt);
      }
    }
    );

    jToolBar1.add(optionsButton);

    aboutButton.setIcon(new ImageIcon(getClass().getResource("/images/about.gif")));
    aboutButton.setToolTipText("About JVote");
    aboutButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        aboutButtonActionPerformed(evt);
      }
    }
    );

    jToolBar1.add(aboutButton);

    mailButton.setIcon(new ImageIcon(getClass().getResource("/images/mail_send.png")));
    mailButton.setToolTipText("EMail your vote file to the IRTC");
    mailButton.setEnabled(false); // until an open vote form is complete
    mailButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mailButtonActionPerformed(evt);
      }
    }
    );

    jToolBar1.add(mailButton);

    jSeparator1.setMaximumSize(new Dimension(20, 20));
    jSeparator1.setPreferredSize(new Dimension(0, 1));
    jToolBar1.add(jSeparator1);

    sortAlphaButton.setIcon(new ImageIcon(getClass().getResource("/images/charset.png")));
    sortAlphaButton.setToolTipText("Sort the Thumbnails alphabetically");
    sortAlphaButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        sortAlphaButtonActionPerformed(evt);
      }
    }
    );

    jToolBar1.add(sortAlphaButton);

    sortRankButton.setIcon(new ImageIcon(getClass().getResource("/images/flag.png")));
    sortRankButton.setToolTipText("Sort the thumbnails by your vote");
    sortRankButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        sortRankButtonActionPerformed(evt);
      }
    }
    );

    jToolBar1.add(sortRankButton);

    filenameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    filenameLabel.setText("votefile");
    filenameLabel.setBorder(new EmptyBorder(new Insets(0, 10, 0, 1)));
    jToolBar1.add(filenameLabel);

    topicLabel.setText("\"This rounds topic\"");
    topicLabel.setToolTipText("This round's topic");
    topicLabel.setBorder(new EmptyBorder(new Insets(0, 20, 0, 0)));
    jToolBar1.add(topicLabel);

    statLabel.setBorder(new EmptyBorder(new Insets(0, 25, 0, 0)));
    statLabel.setText("0/0");
    statLabel.setToolTipText("images you've voted on / images in this round");
    jToolBar1.add(statLabel);

    getContentPane().add(jToolBar1, BorderLayout.NORTH);

    // This preferred size matches the minimum size the panel sets on itself, so pack opens the
    // window at that size.
    mainPanel.setBackground(new Color(204, 204, 204));
    mainPanel.setPreferredSize(new Dimension(790, 597));
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    jMenu1.setText("Menu");
    Open.setText("Item");
    jMenu1.add(Open);

    jMenuBar1.add(jMenu1);

    setJMenuBar(jMenuBar1);

    pack();
  }//GEN-END:initComponents

  /**
   * Saves the vote file, then sends a raw message made of From, To and Subject headers, a blank
   * line and the vote text, passing props.email and props.emailSubmit to SMTPOut as the two
   * addresses.
   */
  private void mailButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mailButtonActionPerformed
    try {
      // Returning on a save failure means a vote set that could not be written to disk is never
      // mailed.
      mainPanel.votes.save(); // force a save
    } catch (IOException ioe) {
      String e = "Failed to save votes file before sending email:" + ioe.getMessage();
      JOptionPane.showMessageDialog(this, e, "Error", JOptionPane.ERROR_MESSAGE);
      System.out.println(e);
      return;
    }
    // A null string means the votes could not be turned into text, so nothing is sent.
    String s = mainPanel.votes.getString();
    if (s == null) {
      String e = "Failed to create votes as string ";
      JOptionPane.showMessageDialog(this, e, "Error", JOptionPane.ERROR_MESSAGE);
      System.out.println(e);
      return;
    }

    SMTPOut smtpOut = new SMTPOut();
    // The host comes from the smtpHost field, which the options dialog updates, not straight from
    // the properties table.
    smtpOut.setSMTPHost(mainPanel.props.smtpHost);

    System.out.println("s=<" + s + ">\r\n");

    // Header lines end in CRLF and an empty CRLF line separates them from the body; for example, a
    // topic of Ocean gives the line "Subject: JVote vote submission for Ocean".
    boolean res = smtpOut.sendMessage(
            mainPanel.props.email,
            mainPanel.props.emailSubmit,
            "From: " + mainPanel.props.email + "\r\n"
            + "To: " + mainPanel.props.emailSubmit + "\r\n"
            + "Subject: JVote vote submission for "
            + mainPanel.votes.topic
            + "\r\n\r\n"
            + s);
    // Both branches show smtpOut.errMsg; only the dialog title and icon differ between failure and
    // success.
    if (!res) {
      JOptionPane.showMessageDialog(this, smtpOut.errMsg, "Send Mail Failed", JOptionPane.ERROR_MESSAGE);
    } else {
      JOptionPane.showMessageDialog(this, smtpOut.errMsg, "Vote Mail Sent", JOptionPane.INFORMATION_MESSAGE);
    }

  }//GEN-LAST:event_mailButtonActionPerformed

  private void aboutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutButtonActionPerformed
    // The dialog is modal, so setVisible blocks until the user closes it.
    AboutDialog jvad = new AboutDialog(this, true);
    jvad.setVersion(versionMajor, versionMinor);
    jvad.setVisible(true);
  }//GEN-LAST:event_aboutButtonActionPerformed

  private void sortRankButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sortRankButtonActionPerformed
    // The main panel ignores this request while no vote file is loaded.
    mainPanel.sortByRank();
  }//GEN-LAST:event_sortRankButtonActionPerformed

  private void sortAlphaButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sortAlphaButtonActionPerformed
    mainPanel.sortByAlpha();
  }//GEN-LAST:event_sortAlphaButtonActionPerformed

  /**
   * Only a return status of RET_OK loads a file; the chosen local directory becomes the vote
   * directory before the load so later saves use it.
   */
  private void openButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openButtonActionPerformed
    DirectoryManagerDialog dmd;
    try {
      // show on a modal dialog blocks, so the return status below is read only after the user
      // closes it.
      dmd = new DirectoryManagerDialog(this, true);
      dmd.setProps(mainPanel.props);
      dmd.show();
    } catch (Throwable t) {
      System.out.println("Failed to create options dialog");
      t.printStackTrace();
      return;
    }
    if (dmd.getReturnStatus() == DirectoryManagerDialog.RET_OK) {
      mainPanel.props.voteDir = dmd.getLocalDir(); // sync the vote dir
      // load(String) returns at once on a null name, leaving the shown votes unchanged.
      mainPanel.load(dmd.getLocalVoteFile());
    }
  }//GEN-LAST:event_openButtonActionPerformed

  private void optionsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optionsButtonActionPerformed
    doOptionsDialog();
  }//GEN-LAST:event_optionsButtonActionPerformed


  /**
   * Called by the options button and by the first-run path in the constructor. Only closeOK copies
   * the fields into props; cancelling leaves them untouched. The new values reach the props file
   * only when shutdown calls props.save.
   */
  private void doOptionsDialog() {
    OptionsDialog optionsDialog;
    try {
      optionsDialog = new OptionsDialog(this, true);
      optionsDialog.setOptionsFromProps(mainPanel.props);
      optionsDialog.show();
    } catch (Throwable t) {
      System.out.println("Failed to create options dialog");
      t.printStackTrace();
      return;
    }
    if (optionsDialog.closeOK) {
      mainPanel.props.setPropsFrom(optionsDialog);
    }
  }



  /**
   * Exit the Application
   */
  final void exitForm(WindowEvent evt) {
    // Order matters: shutdown writes the props file and any changed votes, and it must finish
    // before System.exit stops the JVM.
    System.out.println("Exit, stage left");
    mainPanel.props.printProps();
    mainPanel.shutdown();
    System.exit(0);
  }

  public static void main(String args[]) {
    // The constructor may already open the options dialog before this frame becomes visible.
    JVote mw = new JVote();
    mw.show();
  }
}
