/*
 * Shows a vertically scrolling JList of ThumbPic cells, one for each picture in a Votes
 * collection, and reports each selection change back through votes.setThumbChanged. rebuild
 * installs the collection and refills the list model. The two sort methods reorder that model by
 * insertion into a fresh model. While the rebuilding flag is set, selection events caused by
 * clearing or refilling the model are ignored, and the sorts afterwards restore the previously
 * selected picture through votes.
 */
package com.valdarel.JVote;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ThumbNailScrollPanel extends JPanel {

    Votes votes;
    DefaultListModel theModel = new DefaultListModel();
    boolean rebuilding = false;

    public ThumbNailScrollPanel() {
	initComponents();
	listBox.addListSelectionListener(new SymItem());
    }

    class SymItem implements ListSelectionListener {
	public void valueChanged(ListSelectionEvent event) {
	    if (rebuilding) return;
	    // Tell the votes that the selected thumbnail changed
	    votes.setThumbChanged();
	}
    }
    
    private void initComponents() {
        listBox = new JList(theModel);
        scrollPane = new JScrollPane(listBox);
        
        // This renderer instance draws nothing itself: it returns each list value, which is
        // already a ThumbPic panel, with a border marking selection.
        listBox.setCellRenderer(new ThumbPic(listBox));
        listBox.setOpaque(false);

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(scrollPane);
    }

    public JList getList() {
	return listBox;
    }
    
    /** Rebuilds the thumb list from votes */
    public void rebuild(Votes v) {

	votes = v;
	
	// Rebuild thumbnail-choice list; clearing and refilling move the old selection, which the
	// new votes, not yet handed to the description pane, must not be told of
	
	rebuilding = true;
	theModel.clear();
	for (int i = 0 ; i < votes.size() ; ++i) {
	    ThumbPic tpic = new ThumbPic(votes, (Pic)votes.elementAt(i));
	    theModel.addElement(tpic);
	}
	rebuilding = false;
    }

    public void setThumbNailFocus() {
	this.listBox.requestFocus(false);
    }
    
    // Sort by rank
    
    void sortByRank() {
	DefaultListModel newList = new DefaultListModel();
	Pic selPic = votes.getSelectedPic();
	
	rebuilding = true;
	
	for (int i = 0 ; i < theModel.size() ; ++i) {
	    ThumbPic th = (ThumbPic)theModel.get(i);
	    Pic p = th.pic;
	    int psum = p.getSum();
	    // Pictures without a complete vote (sum 0) rank as 61, and larger sums go first, so sums
	    // 12, 0, 20 come out as 0, 20, 12. Equal sums do not break the scan, so they keep their
	    // earlier order.
	    if ( psum == 0 ) psum = 61;
	    int j = 0;
	    for ( j = 0 ; j < newList.size() ; ++j) {
	       ThumbPic thj = (ThumbPic)newList.get(j);
	       int thjsum = thj.pic.getSum();
	       if ( thjsum == 0 ) thjsum = 61;
	       if ( psum > thjsum)
		  break;
	    }
	    newList.add(j, th);
	}
	
	theModel.clear();
	for (int i = 0 ; i < newList.size() ; ++i) {
	    theModel.addElement(newList.get(i));
	}
	
	rebuilding = false;
	
	// Clearing the model dropped the selection, so the picture saved before sorting is selected
	// again once selection events are allowed.
	votes.setSelectedPic(selPic);
    }

    // Sort by name
    
    void sortByAlpha() {
	DefaultListModel newList = new DefaultListModel();
	Pic selPic = votes.getSelectedPic();
	
	rebuilding = true;
	
	for (int i = 0 ; i < theModel.size() ; ++i) {
	    ThumbPic th = (ThumbPic)theModel.get(i);
	    Pic p = th.pic;
	    int j;
	    for ( j = 0 ; j < newList.size() ; ++j) {
	       ThumbPic thj = (ThumbPic)newList.get(j);
	       // Sorts ascending by String.compareTo; equal names do not break the scan, so they keep
	       // their list order.
	       if ( p.picName.compareTo(thj.pic.picName) < 0 )
		  break;
	    }
	    newList.add(j, th);
	}
	
	theModel.clear();
	for (int i = 0 ; i < newList.size() ; ++i) {
	    theModel.addElement(newList.get(i));
	}
	
	rebuilding = false;

	votes.setSelectedPic(selPic);
    }
        

    private JList listBox;
    private JScrollPane scrollPane;
}
