package com.valdarel.JVote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** Thumb-nail item from the thumb-nail list */
public class ThumbPic extends JPanel implements ListCellRenderer {

    String name;

    private static final String thumbZip = "all-thumbs.zip";
    private static final String thumbDir = "all-thumbs";

    Pic pic;

    ImageIcon icon;
    JLabel nameLabel;
    JLabel iconLabel;
    VLabel voteLabel;
    HasCommentsLabel hasCommentsLabel;
    JPanel votelinePanel;

    protected static Border noFocusBorder;
    protected static Border focusBorder;

    private boolean useZip = true;

    public ThumbPic(Votes v, Pic apic) {

	// The borders are shared statics created by the first picture-bearing instance; the renderer
	// constructor does not create them.
	if ( noFocusBorder == null ) {
	    noFocusBorder = new LineBorder(Color.black, 3);
	    focusBorder = new LineBorder(Color.red, 3);
	}

	pic = apic;
	pic.setThumbPic(this);

	this.setOpaque(true);
	this.setBorder(noFocusBorder);

	this.setLayout(new BorderLayout());

	name = apic.picName;
	this.setName(name);
	
	String tname = name + ".jpg";

	// If the zip cannot be opened, or does not hold the thumbnail, the picture gets no icon but
	// still gets its labels below.
	if (useZip) {
	    String zPath = "?";
	    ZipFile zfile = null;
	    try {
		zPath = (v.path + File.separator + thumbZip);
		zfile = new ZipFile(zPath);
	    }
	    catch (IOException e) {
		System.out.println("Can't open thumb zip file: " + zPath);
	    }

	    ZipEntry zentry;
	    try {
		// A name missing from the zip, or a zip that did not open, gives a null entry.
		zentry = zfile == null ? null : zfile.getEntry(tname);
	    }
	    catch (IllegalStateException e) {
		System.out.println("Illegal state error opening " + zPath);
		return;
	    }

	    // Read the whole zip entry into a buffer, then build the
	    // icon from the bytes.
	    try {
		if (zentry == null)
		    throw new FileNotFoundException(tname + " in " + zPath);
		InputStream in = zfile.getInputStream(zentry);
		// Assumes the entry size is known and fits in an int; a size of -1 would fail the
		// allocation.
		int sizeToRead = (int)zentry.getSize();
		byte[] buffer = new byte[sizeToRead];
		// read may return fewer bytes than asked, so the loop keeps going until the buffer is full
		// or the stream ends.
		int bytesRead = in.read(buffer);
		int count;
		for (;;) {
		    count = in.read(buffer, bytesRead, sizeToRead - bytesRead);
		    if ( count <= 0 ) break;
		    bytesRead += count;
		}
		icon = new ImageIcon(buffer);
	    }
	    catch (IOException e) {
		// Entry missing or could not be read
		System.out.println("Failed to fetch icon " + tname + " from zip");
	    }
	    finally {
		// Closing the archive closes the entry stream as well.
		if (zfile != null)
		    try { zfile.close(); } catch (IOException e) {}
	    }
	}
	else {
	    String uname = (v.path + File.separator +
			  thumbDir + File.separator + tname);
	    icon = new ImageIcon(uname);
	}

	// Icon+Name line
	iconLabel = new JLabel(icon, JLabel.LEFT);
	iconLabel.setBorder(new EmptyBorder(2,5,0,0));
	this.add( iconLabel, BorderLayout.NORTH);

	nameLabel = new JLabel(name, JLabel.CENTER);
	nameLabel.setBorder(new EmptyBorder(0,5,0,0));
	this.add( nameLabel, BorderLayout.WEST);

	// Voting summary line
	votelinePanel = new JPanel();
	votelinePanel.setLayout( new GridLayout());
	voteLabel = new VLabel(this);
	voteLabel.setLabel();
	votelinePanel.add(voteLabel);

	hasCommentsLabel = new HasCommentsLabel(this);
	hasCommentsLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 12));
	hasCommentsLabel.setLabel();
	votelinePanel.add(hasCommentsLabel);

	this.add( votelinePanel, BorderLayout.SOUTH);

	this.setForeground( Color.blue );

	// The size is only a preferred hint; the JList lays out cells by its own renderer sizing.
	this.setSize(100, 85);
    }

    /** Creates the instance used as the list cell renderer.
     */
    public ThumbPic(JList list) {

	this.setOpaque(true);
	this.setBackground(Color.blue);
    }

    /** Repaint label text to say number of votes */
    public void voteChanged() {
	voteLabel.setLabel();
	hasCommentsLabel.setLabel();
	// Painting is forced immediately so the new scores show before the list next repaints.
	voteLabel.paintImmediately(new Rectangle(new Point(0,0),
						 voteLabel.getSize()));
	this.invalidate();
    }

    boolean equals(ThumbPic p) {
	return( this.name == p.name );
    }

    /** Fetch associated picture object */
    public Pic getPic() {
	return pic;
    }

    /** Return the current thumbnail ThumbPic as the return
     *  cell-contents for use by JList
     */
    public Component getListCellRendererComponent(JList list, 
						  Object value, 
						  int modelIndex,
						  boolean isSelected,
						  boolean cellHasFocus) {
	ThumbPic tpic = (ThumbPic)value;
	// Selection is shown only by the border colour; the same component is returned, so its
	// contents come from the Pic.
	tpic.setBorder( isSelected? focusBorder : noFocusBorder );
	return(tpic);
    }

    /** Label showing the vote summary of the thumbnail */
    static class VLabel
	  extends JLabel {

	private final ThumbPic thumbPic;

	public VLabel(ThumbPic thumbPic) {
	    super("", JLabel.CENTER);
	    this.thumbPic = thumbPic;
	}

	/** Change internal string buffer to display vote summary */
	public void setLabel() {
	    String s;
	    // Blank while no score is set; partial votes show their zeros, for example "3, 0, 5".
	    if ( thumbPic.pic.getArt() == 0
		 && thumbPic.pic.getTech() == 0
		 && thumbPic.pic.getCoi() == 0 ) {
		s = " ";
	    } else {
		s = ""
		    + thumbPic.pic.getArt()
		    + ", "
		    + thumbPic.pic.getTech()
		    + ", "
		    + thumbPic.pic.getCoi();
	    }
	    this.setText(s);
	}
    }

    static class HasCommentsLabel
	  extends JLabel {
	
	private final ThumbPic thumbPic;
	
	public HasCommentsLabel(ThumbPic thumbPic) {
	    super("", JLabel.CENTER);
	    this.thumbPic = thumbPic;
	}
	
	/** Show "C" when the picture has comments */
	public void setLabel() {
	    String s;
	    if ( thumbPic.pic.comments == null || thumbPic.pic.comments.length() == 0 )
		s = " ";
	    else
		s = "C";

	    this.setText(s);
	}
    }
}
