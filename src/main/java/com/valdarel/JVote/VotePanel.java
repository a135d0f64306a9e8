/*
 * Lets the user score the selected picture for art, tech and concept, each from 1 to 20 or unset,
 * and edit a comment for it. Selecting a picture pushes its scores and comment into the controls.
 * Edits flow back into the Pic, set votes.changed only when a value differs, and refresh the
 * thumbnail and, for scores, the stat label. The inCommentsEvent flag is shared between
 * selectedThumbChanged and the comment document listener, so that neither one's setText or
 * re-selection sets off the other.
 */
package com.valdarel.JVote;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class VotePanel extends JPanel
{
	/**
	 * These tell cb_itemStateChanged which of the three scores of the Pic to update.
	 */
	static final int ART = 0;
	static final int TECH = 1;
	static final int COI = 2;

	/**
	 * Becomes true on the first selection and never resets, so the controls are enabled only once.
	 */
	private boolean voteSelected = false;
	private boolean inCommentsEvent = false;

	Votes votes = null;
	StatLabel statLabel = null;
	JButton mailButton = null;

	public VotePanel()
	{
		vcInit();
	}

	void vcInit()
	{
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		setSize(0, 0);
		setPreferredSize(new Dimension(400, 50));

		add(lcbArt);
		add(lcbTech);
		add(lcbCoi);
		scrollPane.setPreferredSize(new Dimension(350, 40));
		add(scrollPane);
		setMinimumSize(new Dimension(350, 50));
		setEnabled(false);
	}

	/**
	 * Swing does not carry a container's enabled state on to its children, so each control is
	 * switched here as well.
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		lcbArt.setEnabled(b);
		lcbTech.setEnabled(b);
		lcbCoi.setEnabled(b);
		comments.setEnabled(b);
	}

	/**
	 * These initializers run before the constructor body, so vcInit can add the controls.
	 */
	LCBVote lcbArt = new LCBVote(this, "Art:");
	LCBVote lcbTech = new LCBVote(this, "Tech:");
	LCBVote lcbCoi = new LCBVote(this, "Concept:");
	vpCommentsTextPane comments = new vpCommentsTextPane(this);
	JScrollPane scrollPane = new JScrollPane(comments);

	public void setVotes(Votes av)
	{
		votes = av;
		votes.setVotePanel(this);
		if (statLabel != null)
		{
			statLabel.updateCount(votes);
		}
	}

	public void setStatLabel(StatLabel l)
	{
		statLabel = l;
		statLabel.updateCount(votes);
	}

	/**
	 * Needs setStatLabel to have been called first, because statLabel is used directly.
	 */
	public void setMailButton(JButton b)
	{
		statLabel.setMailButton(b);
		statLabel.updateCount(votes);
	}

	public void selectedThumbChanged()
	{
		Pic pic = votes.getSelectedPic();
		if (pic == null) return;
		if (!voteSelected)
		{
			voteSelected = true;
			setEnabled(true);
		}
		// Each setVote may fire the combo's item listener, which writes the same score back;
		// because it equals the stored value, votes.changed stays unset.
		lcbArt.setVote(pic.getArt());
		lcbTech.setVote(pic.getTech());
		lcbCoi.setVote(pic.getCoi());

		// Skipped while the comment listener itself re-selects the picture, so its own text is not
		// overwritten mid-edit. The flag is also set around this setText, so that the listener
		// takes showing another picture's comments for no edit.
		if (!inCommentsEvent)
		{
			inCommentsEvent = true;
			if (pic.comments != null)
			{
				comments.setText(pic.comments.trim());
			}
			else
				comments.setText("");
			inCommentsEvent = false;
		}
	}

	static class vpCommentsTextPane
		extends JTextPane
	{
		String eol;
		private final VotePanel votePanel;

		vpCommentsTextPane(VotePanel votePanel)
		{
			this.votePanel = votePanel;
			getDocument().addDocumentListener(new DocumentSymItem());
			eol = System.getProperty("line.separator");
			if (eol == null) eol = "\n";
		}

		class SymItem
			implements java.awt.event.FocusListener
		{
			Pic selPic = null;

			public void focusGained (java.awt.event.FocusEvent event)
			{
				selPic = votePanel.votes.getSelectedPic();
			}

			public void focusLost (java.awt.event.FocusEvent event)
			{
				String newComment = vpCommentsTextPane.this.getText();
				if (newComment == null) return;
				if (
						(newComment.length() != 0) && 
						!newComment.endsWith(eol)
				)
				{
					newComment += eol;
				}
				if (!newComment.equals(selPic.comments))
				{
					votePanel.votes.changed = true;
				}
				selPic.comments = newComment;
				selPic.getThumbPic().voteChanged();
			}
		}
		
		class DocumentSymItem
			implements javax.swing.event.DocumentListener
		{
			/**
			 * Handles every edit. The text, made to end with the line separator unless it is
			 * empty, becomes the selected Pic's comment. The picture is then re-selected with
			 * inCommentsEvent set, so selectedThumbChanged leaves the text being typed alone. With
			 * a \n separator, typing ok stores ok followed by \n, and clearing the pane stores an
			 * empty string.
			 */
			public void changedUpdate(javax.swing.event.DocumentEvent documentEvent)
			{
				if (votePanel.inCommentsEvent) return;
				String newComment = vpCommentsTextPane.this.getText();
				Pic pic = votePanel.votes.getSelectedPic();
				if (newComment == null) return;

				if (
						(newComment.length() != 0) && 
						!newComment.endsWith(eol)
				)
				{
					newComment += eol;
				}
				if (!newComment.equals(pic.comments))
				{
					votePanel.votes.changed = true;
				}
				pic.comments = newComment;
				pic.getThumbPic().voteChanged();			

				votePanel.inCommentsEvent = true;
				votePanel.votes.setSelectedPic(pic);
				votePanel.inCommentsEvent = false;
			}

			/**
			 * Insertions and removals are treated as a change of the whole text.
			 */
			public void insertUpdate(javax.swing.event.DocumentEvent documentEvent)
			{
				changedUpdate(documentEvent);
			}

			public void removeUpdate(javax.swing.event.DocumentEvent documentEvent)
			{
				changedUpdate(documentEvent);
			}
		}

		class InputMethodSymItem
			implements java.awt.event.InputMethodListener
		{
			public void caretPositionChanged(java.awt.event.InputMethodEvent inputMethodEvent)
			{
			}

			public void inputMethodTextChanged(java.awt.event.InputMethodEvent inputMethodEvent)
			{
				String newComment = vpCommentsTextPane.this.getText();
				Pic pic = votePanel.votes.getSelectedPic();
				if (newComment == null) return;

				if (
						(newComment.length() != 0) && 
						!newComment.endsWith(eol)
				)
				{
					newComment += eol;
				}
				if (!newComment.equals(pic.comments))
				{
					votePanel.votes.changed = true;
				}
				pic.comments = newComment;
			}
		}
	}

	static class LCBVote extends JPanel
	{
		CBVote cbVote;
		JLabel label;
		private final VotePanel votePanel;

		LCBVote(VotePanel votePanel, String labelText)
		{
			this.votePanel = votePanel;
			cbVote = new CBVote(this.votePanel);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			label = new JLabel(labelText, JLabel.LEFT);
			add(label);
			add(cbVote);
			setPreferredSize(new Dimension(60, 45));
			setBounds(0,0,130,60);
		}

		/**
		 * Score 0 means unset and shows as --; any other score v sits at index 21-v, so 20 is at
		 * index 1 and 1 is at index 20.
		 */
		public void setVote(int v)
		{
			if (v==0)
				cbVote.setSelectedIndex(0);
			else
				cbVote.setSelectedIndex(21-v);
		}

		public void setEnabled(boolean b)
		{
			label.setEnabled(b);
			cbVote.setEnabled(b);
		}
	}

	static class CBVote
		extends  JComboBox
	{
		private final VotePanel votePanel;

		public CBVote(VotePanel votePanel)
		{
			this.votePanel = votePanel;
			addItem("--");
			addItem("20");
			addItem("19");
			addItem("18");
			addItem("17");
			addItem("16");
			addItem("15");
			addItem("14");
			addItem("13");
			addItem("12");
			addItem("11");
			addItem("10");
			addItem("9");
			addItem("8");
			addItem("7");
			addItem("6");
			addItem("5");
			addItem("4");
			addItem("3");
			addItem("2");
			addItem("1");

			addItemListener(new SymItem());
		}

		class SymItem implements java.awt.event.ItemListener
		{
			public void itemStateChanged(java.awt.event.ItemEvent event)
			{
				Object object = event.getSource();
				// Index 1 of each LCBVote is its combo box, because the label is added first, and
				// the match picks the score. Only SELECTED events count, so the DESELECTED event
				// for the old item is ignored.
				if (object == votePanel.lcbArt.getComponent(1))
					if (event.getStateChange() == java.awt.event.ItemEvent.SELECTED)
						cb_itemStateChanged(event, ART);
				if (object == votePanel.lcbTech.getComponent(1))
					if (event.getStateChange() == java.awt.event.ItemEvent.SELECTED)
						cb_itemStateChanged(event, TECH);
				if (object == votePanel.lcbCoi.getComponent(1))
					if (event.getStateChange() == java.awt.event.ItemEvent.SELECTED)
						cb_itemStateChanged(event, COI);
			}
		}

		void cb_itemStateChanged(java.awt.event.ItemEvent event, int which)
		{
			Pic pic = votePanel.votes.getSelectedPic();
			// With no picture selected a choice can't be stored, so the combo is reset to --.
			if (pic == null)
			{
				setSelectedIndex(0);
				return;
			}

			int i = getSelectedIndex();
			// Reverses setVote's mapping: index 1 gives 20, index 20 gives 1, and index 0 stays 0.
			if (i!=0) i = 21-i;
			
			switch (which)
			{
				case ART:
					if (pic.getArt() != i)
						votePanel.votes.changed = true;
					pic.setArt(i);
					break;
				case TECH:
					if (pic.getTech() != i)
                        votePanel.votes.changed = true;
					pic.setTech(i);
					break;
				case COI:
					if (pic.getCoi() != i)
                        votePanel.votes.changed = true;
					pic.setCoi(i);
					break;
			}
			pic.setSum();

			pic.getThumbPic().voteChanged();
			// statLabel must be set by now, because it is used here without a check.
			votePanel.statLabel.updateCount(votePanel.votes);

			votePanel.votes.setSelectedPic(pic);
		}
	}
}
