package com.valdarel.JVote;

import java.awt.Dimension;
import java.awt.Rectangle;

public class AboutDialog extends javax.swing.JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;
    
    /**
     * Creates new form AboutDialog
     */
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * @return the return status of this dialog - one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        // Starts as RET_CANCEL, so it stays RET_CANCEL unless OK was pressed, including when the
        // window is closed from its title bar.
        return returnStatus;
    }
    
    public void setVersion(int major, int minor) {
        // For setVersion(2, 5) the label reads "Version 2.5"; the numbers are appended as given,
        // with no padding.
        versionLabel.setText(new StringBuffer()
                             .append("Version ")
                             .append(major)
                             .append(".")
                             .append(minor)
                             .toString());
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        titleLabel = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        copyrightLabel = new javax.swing.JLabel();
        urlText = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();

        // Zero rows with one column makes the grid add a row per component, so the five components
        // added below end up stacked in that order.
        getContentPane().setLayout(new java.awt.GridLayout(0, 1));

        setTitle("About JVote");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        titleLabel.setText("JVote - A Tool for voting in the IRTC rounds");
        getContentPane().add(titleLabel);

        versionLabel.setText("Version X.X");
        getContentPane().add(versionLabel);

        copyrightLabel.setText("Copyright "+'\u00A9'+" 1999,2003  Jane Sample and Example Software, Inc.");
        getContentPane().add(copyrightLabel);

        urlText.setEditable(false);
        urlText.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD | java.awt.Font.ITALIC, 12));
        urlText.setText("http://www.example-software.example/irtc/JVote/");
        // The field is not editable and has no border, so it looks like a label while its text can
        // still be selected.
        urlText.setBorder(null);
        getContentPane().add(urlText);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        getContentPane().add(buttonPanel);

        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_OK);
    }

    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }
    
    private void doClose(int retStatus) {
        // The status is stored before hiding because hiding a modal dialog releases the caller
        // blocked in setVisible(true), which may then read getReturnStatus at once.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    private int returnStatus = RET_CANCEL;
    
    public void setVisible(boolean b) {
        if (b) {
            // Centres the dialog on the parent: for a parent at x=100 and 800 wide and a dialog
            // 400 wide, x = 100 + (800 - 400) / 2 = 300. A dialog wider than its parent gets an
            // offset left of the parent's edge.
            Rectangle bounds = getParent().getBounds();
            Dimension size = this.getSize();
            setLocation(bounds.x + (bounds.width - size.width) / 2,
                        bounds.y + (bounds.height - size.height) / 2);
        }
        
        super.setVisible(b);
    }
    
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JLabel copyrightLabel;
    private javax.swing.JTextField urlText;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel buttonPanel;
    
}
