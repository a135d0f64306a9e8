package com.valdarel.JVote;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

// Frame that shows the full-size image of the selected picture.
public class VBigPic extends JFrame
{
    /** Public constructor */
    public VBigPic()
    {
	super();
	initComponents();
    }
    
    /**
     * Use this constructor; setPic needs votes for its path and focus handling.
     */
    public VBigPic(Votes v)
    {
	super();
	initComponents();
	votes = v;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jScrollPane1 = new JScrollPane();
        jLabel1 = new JLabel();
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        
        
        jScrollPane1.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        jLabel1.setText("jLabel1");
        jScrollPane1.setViewportView(jLabel1);
        
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        
        this.setBounds(0, 0, 800, 600);
    }//GEN-END:initComponents

    final void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {
	this.dispose();
    }

    /** Install image for indicated picture.
      */
    protected void setPic(Pic newPic) {
	// Reselecting the same picture is a no-op, skipping the zip read and keeping the window state.
	if ( pic == newPic )
	    return;

	String tname = newPic.imageFileName;
	ImageIcon imageIcon = null;
	pic = newPic;

	if (useZip) {
	    String zPath = "?";
	    ZipEntry zentry = null;
	    int zipNumber = 0;
	    ZipFile zfile = null;

	    // Tries images-1.zip, images-2.zip and so on until one holds the entry. A missing numbered
	    // zip ends the search with a console message, and the window is not shown.
	    do {
		++zipNumber;
		// The archive searched last does not hold the picture, so it is closed first.
		if (zfile != null) {
		    try { zfile.close(); } catch (IOException e) {}
		}
		try {
		    zPath = (votes.path + File.separator + "images-" + zipNumber + ".zip");
		    zfile = new ZipFile(zPath);
		}
		catch (IOException e) {
		    System.out.println("Can't open images zip file: " + zPath);
		    return;
		}

		try {
		    zentry = zfile.getEntry(tname);
		}
		catch (IllegalStateException e) {
		    System.out.println("Illegal state error opening " + zPath);
		    return;
		}

		// Loop until zentry is defined (end up with right
		// zip opened to read) or until there is an error
	    } while ( zentry == null );

	    try {
		InputStream in = zfile.getInputStream(zentry);
		int sizeToRead = (int)zentry.getSize();
		byte[] buffer = new byte[sizeToRead];
		// The same partial-read loop as the thumbnails: fill the buffer from the entry size until
		// read returns 0 or -1.
		int bytesRead = in.read(buffer);
		int count;
		for (;;) {
		    count = in.read(buffer, bytesRead, sizeToRead - bytesRead);
		    if ( count <= 0 ) break;
		    bytesRead += count;
		}
		imageIcon = new ImageIcon(buffer);
	    }
	    catch (IOException e) {
		System.out.println("Failed to fetch pic " + tname + " from zip");
		return;
	    }
	    finally {
		// Closing the archive closes the entry stream as well.
		try { zfile.close(); } catch (IOException e) {}
	    }
	}
	else {
	    String uname = (votes.path + "/" + "all-images" + "/" + tname);
	    imageIcon = new ImageIcon(uname);
	}

	JLabel ilabel = new JLabel(imageIcon, JLabel.CENTER);

	installedPic = ilabel;
	this.jScrollPane1.setViewportView(ilabel);

	this.setTitle("JVote - " + pic.picName);

	// If the window was already showing, hand focus back to the
	// thumbnail list after showing it.
	boolean wasVisible = isVisible();

	setVisible(true);

	if ( wasVisible )
	    votes.setThumbNailFocus();
    }

    public void setVisible(boolean b) {
	if ( b ) {
	    // The window is moved to 50,50 only on its first show; later shows keep where the user
	    // left it.
	    if ( virgin )
		setLocation( 50, 50 );
	    virgin = false;
	}
	super.setVisible(b);
    }

    Votes votes;
    Pic pic;
    JLabel installedPic = null;
    boolean useZip = true;
    boolean virgin = true;

    private JScrollPane jScrollPane1;
    private JLabel jLabel1;
}
