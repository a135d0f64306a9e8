package com.valdarel.JVote;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Displays the number of pictures voted/total.
 * @see Votes
 */
public class StatLabel extends JLabel {
    /**
     * The setSize call is overridden by whatever layout holds the label.
     */
    public StatLabel() {
	this.setText("0/0  ");
	this.setBackground(new Color(204, 204, 204));
	this.setForeground(new Color(102, 102, 153));
	this.setFont(new Font("Dialog", Font.BOLD, 12));
	this.setLayout(null);
	this.setSize(430, 270);
    }

    public void setMailButton(JButton butt) {
	mailButton = butt;
    }
    
    /** Update label and mail button */
    public void updateCount(Votes v) {
	int complete = 0;
	
	if ( v == null ) return;
	
	// Count number of pics voted on
	for ( int i = 0 ; i < v.size() ; ++i) {
	    Pic pic = (Pic)v.elementAt(i);
	    // A complete vote has a non-zero sum (all three vote weights
	    // are non-zero)
	    if ( pic.getSum() != 0 ) ++complete;
	}
	// Update status label
	this.setText("" + complete + "/" + v.size() + "  ");
	// The mail button is enabled only when every picture has a complete vote; an empty Votes
	// counts as complete, 0/0.
	if ( this.mailButton != null ) {
	    if ( complete == v.size() )
		this.mailButton.setEnabled(true);
	    else
		this.mailButton.setEnabled(false);
	}
    }
    
    private JButton mailButton;
}
