/*
 * Guides the user through choosing a local working directory, connecting anonymously to the FTP
 * server named in the props, listing the round folders under /pub/stills, and fetching a chosen
 * round's winvote folder into the working directory on an FTPThread. Buttons and labels are
 * enabled or relabelled as the two lists fill and gain a selection. The connected FTP client is
 * shared by the event thread and the download thread. Its progress callback writes bytesRead,
 * which the daemon timer carries to the labels on the event thread. After OK, getLocalVoteFile
 * builds the vote file path of the selected local round.
 */
package com.valdarel.JVote;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPProgressMonitor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DirectoryManagerDialog extends JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;
    
    /**
     * The remote model holds the folder names returned by the server's listing. The local model
     * holds the names of working-directory subfolders that contain winvote. Both lists are built
     * on these models, so adding or removing elements updates what is shown.
     */
    DefaultListModel irtcDirListModel = new DefaultListModel();
    DefaultListModel localDirListModel = new DefaultListModel();

    /**
     * The connected client: null until the first successful connect, and replaced by each later
     * one.
     */
    private FTPClient ftpc;
    private volatile long bytesRead; // of the running transfer, set on the FTP thread and read by the timer
    /**
     * Null until the first download starts. It then keeps the last thread, which downloading() and
     * updateDownloadProgressTexts test.
     */
    private FTPThread ftpThread = null;

    /**
     * The daemon timer does not keep the JVM alive. The task refreshes the progress labels every
     * 1000 ms, starting one second after construction, until the dialog closes.
     */
    private Timer myTimer = new Timer(true);
    /**
     * The task is made by a field initializer but only scheduled at the end of the constructor,
     * after the labels it updates exist.
     */
    private MyTimerTask timerTask = new MyTimerTask(this);

    
    public DirectoryManagerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // These refreshes read components, so they must run after initComponents; the local list
        // is built from the label's default path until setProps or the chooser replaces it.
        updateDownloadRoundButton();
        updateSelectDownloadRoundLabel();
        updateLocalDirList();
        updateDownloadProgressTexts();
        updateOKButton();
        myTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    /**
     * @return the return status of this dialog - one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        irtcDirList = new JList(irtcDirListModel);
        localDirList = new JList(localDirListModel);
        setLocalDirButton = new JButton();
        setLocalDirLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        connectToIRTCButton = new JButton();
        connectToIRTCLabel = new JLabel();
        openLocalVoteLabel = new JLabel();
        spacingLabel0 = new JLabel();
        selectRoundLabel = new JLabel();
        downloadButton = new JButton();
        spacingLabel1 = new JLabel();
        spacingLabel2 = new JLabel();
        irtcDirListScrollPane = new JScrollPane(irtcDirList);
        downloadProgressLabel = new JLabel();
        localDirListScrollPane = new JScrollPane(localDirList);
        downloadCountLabel = new JLabel();

        //---- irtcDirList ----
        irtcDirList.setPrototypeCellValue("9999-99-99");
        // Selecting or clearing a remote round re-evaluates whether the download button may be
        // used.
        irtcDirList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                irtcDirListValueChanged(e);
            }
        });

        //---- localDirList ----
        localDirList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                localDirListValueChanged(e);
            }
        });

        //======== this ========
        getContentPane().setLayout(new GridBagLayout());
        setTitle("JVote - Directory manager");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog(e);
            }
        });

        //---- setLocalDirButton ----
        setLocalDirButton.setText("1) Set Local working directory");
        setLocalDirButton.setToolTipText("Click to choose the directory on your computer to keep the images in");
        setLocalDirButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setLocalDirButtonActionPerformed(e);
            }
        });
        // Column 0 holds the buttons and lists and column 1 the matching labels. Grid rows 0 to 10
        // run top to bottom, mostly following the numbered steps shown in the text.
        getContentPane().add(setLocalDirButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- setLocalDirLabel ----
        setLocalDirLabel.setText("C:\\TEMP");
        // The label's text is also the only store of the working directory; getLocalDir and every
        // path built here read it back.
        setLocalDirLabel.setToolTipText("This is where your irtc files are kept");
        getContentPane().add(setLocalDirLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 6, 0, 0), 0, 0));

        //======== buttonPanel ========
        {
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

            //---- okButton ----
            okButton.setText("OK");
            okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    okButtonActionPerformed(e);
                }
            });
            buttonPanel.add(okButton);

            //---- cancelButton ----
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelButtonActionPerformed(e);
                }
            });
            buttonPanel.add(cancelButton);
        }
        getContentPane().add(buttonPanel, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- connectToIRTCButton ----
        connectToIRTCButton.setText("irtc.org");
        connectToIRTCButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                connectToIRTCButtonActionPerformed(e);
            }
        });
        getContentPane().add(connectToIRTCButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- connectToIRTCLabel ----
        connectToIRTCLabel.setText("2) Connect to irtc.org to download rounds");
        getContentPane().add(connectToIRTCLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 6, 0, 0), 0, 0));

        //---- openLocalVoteLabel ----
        openLocalVoteLabel.setText("5) You must download a round first");
        getContentPane().add(openLocalVoteLabel, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 6, 0, 0), 0, 0));

        //---- spacingLabel0 ----
        spacingLabel0.setText(" ");
        getContentPane().add(spacingLabel0, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- selectRoundLabel ----
        selectRoundLabel.setText("3) Select a round to download");
        getContentPane().add(selectRoundLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
            new Insets(13, 6, 1, 0), 0, 0));

        //---- downloadButton ----
        downloadButton.setText("4) Download a round from IRTC.ORG");
        downloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                downloadButtonActionPerformed(e);
            }
        });
        getContentPane().add(downloadButton, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- spacingLabel1 ----
        spacingLabel1.setText(" ");
        spacingLabel1.setPreferredSize(new Dimension(3, 20));
        getContentPane().add(spacingLabel1, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- spacingLabel2 ----
        spacingLabel2.setText(" ");
        getContentPane().add(spacingLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

        //======== irtcDirListScrollPane ========
        {
            irtcDirListScrollPane.setPreferredSize(new Dimension(100, 80));
            irtcDirListScrollPane.setOpaque(false);
        }
        // Spanning three rows puts the remote list beside the select-round, progress and
        // byte-count labels. The vertical weight of 1.5, shared with the local list, gives the two
        // lists most of any extra height.
        getContentPane().add(irtcDirListScrollPane, new GridBagConstraints(0, 4, 1, 3, 0.0, 1.5,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- downloadProgressLabel ----
        downloadProgressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        downloadProgressLabel.setText("Receiving file X");
        getContentPane().add(downloadProgressLabel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.1,
            GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //======== localDirListScrollPane ========
        {
            localDirListScrollPane.setPreferredSize(new Dimension(100, 80));
            localDirListScrollPane.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    localDirListScrollPanePropertyChange(e);
                }
            });
        }
        getContentPane().add(localDirListScrollPane, new GridBagConstraints(0, 9, 1, 1, 0.0, 1.5,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- downloadCountLabel ----
        downloadCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
        downloadCountLabel.setText("X bytes received");
        getContentPane().add(downloadCountLabel, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.1,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        pack();
    }

    private void localDirListScrollPanePropertyChange(PropertyChangeEvent e) {
    }

    private void downloadButtonActionPerformed(ActionEvent e) {
        // The client serves one transfer at a time, so a click while a download runs is ignored.
        if (downloading())
            return;
        // The button is enabled only while a remote round is selected. For working directory
        // C:\TEMP and round r1, l becomes C:\TEMP\r1\winvote on Windows.
        String dir = (String)irtcDirList.getSelectedValue();
        String l = setLocalDirLabel.getText()
            + File.separator + dir + File.separator + "winvote";
        File localDir = new File(l);
        // The round name comes from the server's listing, so, as FTPThread checks each file
        // name, it must name a folder right inside the working directory.
        boolean inside = false;
        try {
            // An IOException leaves inside false, so the round is refused just as if it pointed
            // elsewhere.
            inside = FTPThread.mapsInto(getLocalDir(), dir);
        } catch (IOException e2) {
        }
        if (!inside) {
            String e1 = "Round " + dir + " does not map into " + getLocalDir();
            JOptionPane.showMessageDialog(this, e1, "Error", JOptionPane.ERROR_MESSAGE);
            System.out.println(e1);
            return;
        }
        // mkdirs creates the round folder and winvote together; an existing folder is reused as it
        // is.
        if (!localDir.exists() && !localDir.mkdirs()) {
            String e1 = "Failed to create local directory " + l;
            JOptionPane.showMessageDialog(this, e1,
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
            System.out.println(e1);
            return;
        }
        // The thread must be fully configured before start(). The remote path mirrors the local
        // one: /pub/stills/r1/winvote is copied into the winvote folder built above.
        ftpThread = new FTPThread(ftpc);
        ftpThread.setDirMan(this);
        ftpThread.setRemoteDir("/pub/stills/" + dir + "/winvote");
        ftpThread.setLocalDir(l);
        System.out.println("Starting ftp thread");
        ftpThread.start();
        System.out.println("Started ftp thread");
    }

    private void localDirListValueChanged(ListSelectionEvent e) {
        updateOKButton();
    }

    private void irtcDirListValueChanged(ListSelectionEvent e) {
        updateDownloadRoundButton();
    }

    /**
     * Opens the server named in voteProps, so setProps must have been called first. Each step that
     * throws logs the error, quits the new connection and returns, leaving the remote list and the
     * client that downloads from it as they were.
     */
    private void connectToIRTCButtonActionPerformed(ActionEvent e) {
        FTPClient client;
        try {
            // voteProps is read here, so setProps must come first; any Throwable, including a null
            // props, is logged and ends the connect.
            client = new FTPClient(voteProps.ftpServer);
        } catch (Throwable t) {
            System.out.println("Failed to create FTP client");
            System.out.println(t.getMessage());
            t.printStackTrace();
            return;
        }
        // The callback runs on whichever thread performs the transfer, so it only stores the count
        // in the volatile field and never touches Swing.
        client.setProgressMonitor(new FTPProgressMonitor() {
            public void bytesTransferred(long count) {
                bytesRead = count;
            }
        });

        // In passive mode the client opens each data connection to the server, rather than the
        // server connecting back.
        client.setConnectMode(FTPConnectMode.PASV);

        try {
            // Anonymous login, with the configured e-mail address sent as the password.
            client.login("anonymous", voteProps.email);
        } catch (Throwable t) {
            System.out.println("Failed to login to ftp server");
            System.out.println(t.getMessage());
            t.printStackTrace();
            quit(client);
            return;
        }

        try {
            client.chdir("/pub/stills");
        } catch (Throwable t) {
            System.out.println("Failed to change remote directory to /pub/stills");
            System.out.println(t.getMessage());
            t.printStackTrace();
            quit(client);
            return;
        }

        String dirs[];
        try {
            // The listing of /pub/stills becomes the list of rounds, each name used as given.
            dirs = client.dir();
        } catch (Throwable t) {
            System.out.println("Failed to get remote dirs");
            System.out.println(t.getMessage());
            t.printStackTrace();
            quit(client);
            return;
        }
        // The new client takes over; the one before it is quit, unless a download still uses it.
        if (ftpc != null && !downloading())
            quit(ftpc);
        ftpc = client;

        // Names are appended to the model, after which the select-round label is enabled if the
        // model has any entries.
        for (int i = 0; i < dirs.length; i++)
            irtcDirListModel.addElement(dirs[i]);
        updateSelectDownloadRoundLabel();
    }

    /** Whether the FTP thread of the last download is still running on the client. */
    private boolean downloading() {
        return ftpThread != null && ftpThread.isAlive();
    }

    /**
     * Errors are only logged, so callers can go on with their own return or replacement.
     */
    private static void quit(FTPClient client) {
        try {
            client.quit();
        } catch (Throwable t) {
            System.out.println("Failed to quit ftp server: " + t.getMessage());
        }
    }

    private void setLocalDirButtonActionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser opens on the current working directory; cancelling leaves both the label and
        // the local list unchanged.
        fileChooser.setSelectedFile(new File(getLocalDir()));
        int retVal = JFileChooser.CANCEL_OPTION;
        try {
            retVal = fileChooser.showOpenDialog(this);
        } catch (Exception e2){
            System.out.println("Failed to create file dialog");
            return;
        }
        if (retVal == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            String s = f.getAbsolutePath();
            setLocalDirLabel.setText(s);
            updateLocalDirList();
        }
    }

    private void okButtonActionPerformed(ActionEvent e) {
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(ActionEvent e) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    final void closeDialog(WindowEvent e) {
        doClose(RET_CANCEL);
    }
    
    /**
     * Sets the status before hiding, as in AboutDialog, stops the progress timer and quits the
     * server, unless a download still uses the connection.
     */
    private void doClose(int retStatus) {
        // A cancelled Timer takes no new tasks, so progress updates for this dialog end here and
        // are not queued against a disposed window.
        myTimer.cancel();
        if (ftpc != null && !downloading())
            quit(ftpc);
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    private int returnStatus = RET_CANCEL;

    private JVoteProps voteProps;

    public String getLocalDir() {
        return setLocalDirLabel.getText();
    }

    String getLocalVoteFile() {
        // For working directory C:\TEMP and selected round r1 this builds
        // C:\TEMP\r1\winvote\r1.txt on Windows. OK is enabled only while a local round is
        // selected.
        String l = setLocalDirLabel.getText();
        l += File.separator;
        l += localDirList.getSelectedValue();
        l += File.separator;
        l += "winvote";
        l += File.separator;
        l += localDirList.getSelectedValue();
        l += ".txt";
        System.out.println("getLocalVoteFile=" + l);
        return l;
    }

    public void show() {
        // Centred on the parent with the same arithmetic as AboutDialog.setVisible.
        Rectangle bounds = getParent().getBounds();
        Dimension size = this.getSize();
        setLocation(bounds.x + (bounds.width - size.width) / 2,
                    bounds.y + (bounds.height - size.height) / 2);

        super.show();
    }

    void setProps(JVoteProps vp) {
        // Replaces the working directory with the configured one and rebuilds the local list from
        // it.
        voteProps = vp;
        System.out.println("setLocalDirLabel to " + voteProps.voteDir);
        setLocalDirLabel.setText(voteProps.voteDir);
        updateLocalDirList();
    }

    void updateDownloadRoundButton() {
        // getSelectedIndex is -1 when nothing is selected, so downloading needs a chosen round.
        if (irtcDirList.getSelectedIndex() == -1) {
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setEnabled(true);
        }
    }
    
    void updateSelectDownloadRoundLabel() {
        // Stays disabled until a successful connect has put at least one round in the model.
        if (irtcDirListModel.isEmpty()) {
            selectRoundLabel.setEnabled(false);
        } else {
            selectRoundLabel.setEnabled(true);
        }
    }
    
    void updateOKButton() {
        // Keeping OK disabled without a selection ensures getLocalVoteFile has a round name once
        // the dialog returns RET_OK.
        if (localDirList.getSelectedIndex() == -1) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }
    
    /** Accepts round directories that contain a "winvote" subdirectory. */
    class MyFileFilter implements FileFilter {
        public boolean accept(File pathname) {
            // Checks only that a child named winvote exists, so a round with a winvote file rather
            // than a folder passes too.
            File zippedDir = new File(pathname, "winvote");
            if (zippedDir.exists())
                return true;
            return false;
        }
    }

    void updateLocalDirList() {
        System.out.println("localdir=" + getLocalDir());
        File localPath = new File(getLocalDir());
        // Clearing first drops rounds deleted on disk. listFiles returns null when the path is not
        // a readable directory, which leaves the list empty.
        localDirListModel.removeAllElements();
        File subdirs[] = localPath.listFiles(new MyFileFilter());
        if (subdirs != null)
            for (int i = 0; i < subdirs.length; i++)
                localDirListModel.addElement(subdirs[i].getName());
        updateLocalVoteLabel();
    }
    
    void updateLocalVoteLabel() {
        if (localDirListModel.isEmpty()) {
            openLocalVoteLabel.setText("5) You must download a round first");
            openLocalVoteLabel.setEnabled(false);
        } else {
            openLocalVoteLabel.setText("5) Select a round to open");
            openLocalVoteLabel.setEnabled(true);
        }
    }
    
    /**
     * Called on the event thread, every second by the timer task. Both labels stay blank until a
     * download starts. After that, the byte count shows only while downloadProgressLabel has text,
     * and this class itself only ever sets that label to blank.
     */
    void updateDownloadProgressTexts() {
        // No download has started yet, so both labels are blanked.
        if (ftpThread == null) {
            downloadProgressLabel.setText("");
            downloadCountLabel.setText("");
            return;
        }
        // The volatile field is read once, so the shown count is one consistent value even while
        // the FTP thread keeps writing it.
        long l = bytesRead;
        if (downloadProgressLabel.getText().length() == 0) {
            downloadCountLabel.setText("");
        } else {
            downloadCountLabel.setText(l + " bytes received");
        }
    }
    
    /** Periodically refreshes the download progress labels. */
    static class MyTimerTask extends TimerTask {
        /**
         * A static class with an explicit reference to the dialog, so the task depends only on the
         * field it is given.
         */
        private final DirectoryManagerDialog dialog;
        
        MyTimerTask(DirectoryManagerDialog dialog) {
            this.dialog = dialog;
        }
        
        public void run() {
            // Swing components are only touched on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog.updateDownloadProgressTexts();
                }
            });
        }
    }

    private JScrollPane irtcDirListScrollPane;
    private JButton setLocalDirButton;
    private JLabel spacingLabel2;
    public JLabel downloadProgressLabel;
    private JButton connectToIRTCButton;
    private JButton downloadButton;
    private JScrollPane localDirListScrollPane;
    private JLabel openLocalVoteLabel;
    private JLabel setLocalDirLabel;
    private JButton okButton;
    private JLabel spacingLabel1;
    private JLabel connectToIRTCLabel;
    private JLabel spacingLabel0;
    public JLabel downloadCountLabel;
    private JButton cancelButton;
    private JList localDirList;
    private JList irtcDirList;
    private JPanel buttonPanel;
    private JLabel selectRoundLabel;
}
