/*
 * Lets the user edit an email address, a password and an SMTP host, and send a test message with
 * them. The constructor builds the form once through initComponents. setOptionsFromProps then
 * replaces the placeholder field texts with stored values. show centres the packed dialog on its
 * parent before displaying it. OK and Cancel each record their choice in closeOK and then hide and
 * dispose the dialog; closing through the window frame also hides and disposes it but leaves
 * closeOK untouched.
 */
package com.valdarel.JVote;

import com.valdarel.net.SMTPOut;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** JVote Options dialog
*/

public class OptionsDialog extends JDialog {
    /**
     * The modal flag goes straight to JDialog; when it is true, showing the dialog blocks the
     * caller until one of the close paths hides it.
     */
    public OptionsDialog(Frame parent, boolean modal) {
	super(parent, modal);
	initComponents();
    }

    /**
     * Builds every control and places it on a GridBagLayout. The password and server labels sit in
     * column 0, the text fields in column 2 with column 1 left empty, and Test Mail in column 3
     * beside the server field. OK, Cancel and Help share row 3.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        emailLabel = new javax.swing.JLabel();
        emailTextField = new javax.swing.JTextField();
        passwdLabel = new javax.swing.JLabel();
        passwdTextField = new javax.swing.JTextField();
        smtpLabel = new javax.swing.JLabel();
        smtpTextField = new javax.swing.JTextField();
        testMailButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints1;

        setTitle("JVote Options");
        // A close from the window frame goes through closeDialog, which disposes the dialog as
        // well as hiding it, rather than relying on the dialog's default close operation.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        
        // Spanning four rows with a 64-pixel top inset pushes the OK, Cancel and Help row well
        // below the three field rows; the SOUTH anchor keeps the button at the bottom of that tall
        // cell.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 3;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(64, 5, 5, 0);
        getContentPane().add(okButton, gridBagConstraints);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        // Cancel goes in column 2 so that it lines up under the text fields, with an 11-pixel gap
        // on each side.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(64, 11, 5, 11);
        getContentPane().add(cancelButton, gridBagConstraints);

        emailLabel.setText("email");
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints1.insets = new Insets(6, 5, 0, 0);
        getContentPane().add(emailLabel, gridBagConstraints1);

        // The placeholder address and host below are only defaults; setOptionsFromProps overwrites
        // all three fields.
        emailTextField.setText("me@myaddress.com");
        emailTextField.setName("emailTextField");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        getContentPane().add(emailTextField, gridBagConstraints);

        passwdLabel.setText("IRTC password");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        getContentPane().add(passwdLabel, gridBagConstraints);

        passwdTextField.setName("passwdTextField");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(passwdTextField, gridBagConstraints);

        smtpLabel.setText("mail server");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        getContentPane().add(smtpLabel, gridBagConstraints);

        smtpTextField.setText("mail.server.com");
        smtpTextField.setName("smtpTextField");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(smtpTextField, gridBagConstraints);

        testMailButton.setMnemonic('T');
        testMailButton.setText("Test Mail");
        testMailButton.setToolTipText("Send a message to yourself at the address above using this server");
        testMailButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testMailButtonActionPerformed(evt);
            }
        });
        
        // Test Mail sits on the server row because it exercises the address and host typed just
        // above it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        getContentPane().add(testMailButton, gridBagConstraints);

        helpButton.setMnemonic('H');
        helpButton.setText("Help");
        helpButton.setToolTipText("I need somebody");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(64, 11, 5, 11);
        getContentPane().add(helpButton, gridBagConstraints);

        // pack sizes the dialog to its components' preferred sizes, and show needs that size to
        // centre the dialog, so this call must stay last.
        pack();
    }//GEN-END:initComponents

    /**
     * Sends one message from the entered address to that same address through the entered host
     * using SMTPOut. It then reports the outcome in a message box owned by this dialog. The field
     * texts are read at click time, so unsaved edits are what get tested.
     */
    private void testMailButtonActionPerformed(ActionEvent evt) {
	SMTPOut smtpOut = new SMTPOut();
	boolean res;

	smtpOut.setSMTPHost(smtpTextField.getText());
	// The message text is handed over as prebuilt header lines with CRLF endings and a blank line
	// before the body; the To header repeats the same address as the envelope recipient.
	res = smtpOut.sendMessage(emailTextField.getText(), // From
				  emailTextField.getText(), // To
				  "From: JVote@mailer.example\r\n"
				  + "To: " + emailTextField.getText() + "\r\n"
				  + "Subject: JVote mail test\r\n\r\n"
				  + "This is a test of the JVote mail system." );
	// Both branches display smtpOut.errMsg; only the box title and icon type depend on the boolean
	// result of sendMessage.
	if (!res) {
	    JOptionPane.showMessageDialog(this, smtpOut.errMsg,
					  "Test Mail Failed", JOptionPane.ERROR_MESSAGE);
	} else {
	    JOptionPane.showMessageDialog(this, smtpOut.errMsg,
					  "Test Mail Sent", JOptionPane.INFORMATION_MESSAGE);	    
	}
    }

    /**
     * closeOK is set before hiding because, for a modal dialog, hiding is what lets the blocked
     * show call return, after which the flag can be read.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
	closeOK = false;
	setVisible(false);
        dispose();
    }

    /**
     * Same order as Cancel: set the flag first, then hide and dispose, so the true value is in
     * place when a modal show returns.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
	closeOK = true;
	setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        // closeOK is not touched here, so on a fresh dialog it stays false, the same result as
        // Cancel.
        setVisible (false);
        dispose ();
    }

    /**
     * Copies the three stored values into the fields, replacing the placeholders set in
     * initComponents; call it before showing so the user sees the stored values.
     */
    public void setOptionsFromProps(JVoteProps props) {
	emailTextField.setText(props.email);
	passwdTextField.setText(props.passwd);
	smtpTextField.setText(props.smtpHost);
    }
    
    /** Center dialog in parent window
     */
    public void show() {
	// Centres on the parent's bounds using the packed size. For example, a parent at (100, 100)
	// sized 800x600 and a 300x200 dialog give (100 + 250, 100 + 200) = (350, 300). A dialog larger
	// than its parent gets a negative offset and starts above and to the left of the parent's
	// corner.
	Rectangle bounds = getParent().getBounds();
	Dimension size = this.getSize();
	this.setLocation(bounds.x + (bounds.width - size.width)/2,
			 bounds.y + (bounds.height - size.height)/2);
	super.show();
    }

    /**
     * Set to true by OK and to false by Cancel; it starts false, and a frame close leaves it as it
     * was.
     */
    boolean closeOK = false;
    private JLabel smtpLabel;
    private JLabel passwdLabel;
    private JTextField passwdTextField;
    private JLabel emailLabel;
    private JButton okButton;
    private JButton testMailButton;
    private JButton cancelButton;
    private JTextField emailTextField;
    private JTextField smtpTextField;
    private JButton helpButton;
}
