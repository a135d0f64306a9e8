/*
 * Shows the selected picture's description as read-only HTML in a scrolling text pane, starting
 * from the bundled index page. Votes is linked back through setDescPane. On each selection change
 * the pane reads the selected Pic from Votes, builds its VDString once from all-text.zip or the
 * all-text folder under votes.path, caches it on the Pic, and replaces the text only when a
 * different picture is selected.
 */
package com.valdarel.JVote;

import java.awt.Component;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

class VDescPane extends JPanel
{
	Votes votes;
	JScrollPane scrollPane;

	public VDescPane()
	{
		setSize(400, 400);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// _vTextPane is declared further down, but field initializers run before the constructor
		// body, so it is already built here.
		scrollPane = new JScrollPane(_vTextPane);
		scrollPane.setOpaque(false);
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
		add(scrollPane);
		_vTextPane.setContentType("text/html");
		_vTextPane.setEditable(false);
	}

	boolean useZip = true;

	VTextPane _vTextPane = new VTextPane(this);

	public void setVotes(Votes av)
	{
		votes = av;
		votes.setDescPane(this);
	}

	public void selectedThumbChanged()
	{
		_vTextPane.selectedThumbChanged();
		_vTextPane.setCaretPosition(0);
	}

	static class VTextPane 
		extends JTextPane
	{
		Pic displayedPic;
		HTMLEditorKit ek;
		private final VDescPane descPane;

		public void vcInit()
		{
			setEditable(false);
			setSize(400, 400);
			setEditorKit(ek);
		}

		VTextPane(VDescPane descPane)
		{
			this.descPane = descPane;
			displayedPic = null;
			ek = new HTMLEditorKit();
			vcInit();
			
			try
			{
				setPage(getClass().getResource("/images/index.html"));
			}
			catch (Exception e)
			{
				System.out.println("Couldn't create index page");
				System.out.println(e.getMessage());
			}
		}

		public void selectedThumbChanged()
		{
			Pic pic = descPane.votes.getSelectedPic();
			if (pic == null) return;
			if (pic.descriptionFileName != null)
			{
				// The description is loaded on first view only, and later selections of the same
				// Pic reuse the cached one.
				if (pic.description == null)
				{
					if (descPane.useZip)
						pic.description = new VDString(descPane.votes.path + File.separator + "all-text.zip", pic.descriptionFileName);
					else
						pic.description = new VDString(descPane.votes.path + File.separator + "all-text" + File.separator + pic.descriptionFileName);
				}
				if (pic != displayedPic)
				{
					setText(pic.description.s);
					displayedPic = pic;
				}
			}
			// A picture with no description file shows none, not the one shown before.
			else if (pic != displayedPic)
			{
				setText("");
				displayedPic = pic;
			}
		}
	}
}
