/*
 * Owns the current Votes object and the settings, and lays out the thumbnail list on the left
 * beside a vertical split of description pane and vote panel. Each load path builds a fresh Votes
 * bound to the thumbnail list, the filename label, the thumbnail panel and props, then loads it.
 * It then records the file name under "mru" and pushes the new Votes to the vote panel, the
 * thumbnail panel, the description pane and the topic label. votes stays null until a load
 * happens, which shutdown and both sort methods check.
 */
package com.valdarel.JVote;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Implements the main part of JVote. The split panes and UI components.
 */
public class JVoteMainPanel extends JPanel {

  public Votes votes; // our vote list
  /**
   * Built along with the panel, so the settings file is read as soon as the panel exists.
   */
  public JVoteProps props = new JVoteProps();
  private ThumbNailScrollPanel thumbNailScrollPanel;
  private VDescPane vDescPane;
  private VotePanel votePanel;
  private JLabel topicLabel;
  private JLabel filenameLabel;
  private JSplitPane mainSplitPane;
  private JSplitPane textsSplitPane;

  public JVoteMainPanel() {
    initComponents();
    thumbNailScrollPanel = new ThumbNailScrollPanel();
    thumbNailScrollPanel.setMinimumSize(new Dimension(150, 150));
    thumbNailScrollPanel.setPreferredSize(new Dimension(150, 150));
    mainSplitPane.setLeftComponent(thumbNailScrollPanel);
    vDescPane = new VDescPane();
    textsSplitPane.setLeftComponent(vDescPane);
    votePanel = new VotePanel();
    // A tall preferred height together with resize weight 1.0 sends any extra vertical space to
    // the description pane, leaving the vote panel at its preferred size.
    vDescPane.setPreferredSize(new Dimension(600, 1200));
    textsSplitPane.setRightComponent(votePanel);
    textsSplitPane.setResizeWeight(1.0);
    textsSplitPane.resetToPreferredSizes();
  }

  /**
   * Reopens the file stored under "mru"; with no such property, as on a first run, nothing is
   * loaded and votes stays null.
   */
  void initByMRU() {
    String mru = props.getProperty("mru");
    if (mru != null) {
      votes = new Votes(thumbNailScrollPanel.getList());
      votes.setFilenameLabel(filenameLabel);
      votes.setThumbNailScrollPanel(thumbNailScrollPanel);
      props.printProps();
      votes.setProps(props);
      votes.load(mru);
      props.printProps();
      votePanel.setVotes(votes);
      thumbNailScrollPanel.rebuild(votes);
      vDescPane.setVotes(votes);
      topicLabel.setText(votes.topic);
    }
  }

  private void initComponents() {
    mainSplitPane = new JSplitPane();
    textsSplitPane = new JSplitPane();

    setLayout(new BorderLayout());

    setMinimumSize(new Dimension(790, 597));
    textsSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    mainSplitPane.setRightComponent(textsSplitPane);
    add(mainSplitPane, BorderLayout.CENTER);
  }

  /**
   * The "mru" name is stored only when Votes.load returns a name, but the views are refreshed with
   * the new Votes either way.
   */
  public void load(JFileChooser openDialog) {
    votes = new Votes(thumbNailScrollPanel.getList());
    votes.setFilenameLabel(filenameLabel);
    votes.setThumbNailScrollPanel(thumbNailScrollPanel);
    votes.setProps(props);
    String fileName = votes.load(openDialog);
    if (fileName != null) {
      props.put("mru", fileName);
    }
    votePanel.setVotes(votes);
    thumbNailScrollPanel.rebuild(votes);
    vDescPane.setVotes(votes);
    topicLabel.setText(votes.topic);
  }

  /**
   * A null name returns before anything changes, so the old votes stay shown.
   */
  public void load(String fileName) {
    if (fileName == null) return;
    System.out.println("MainPanel.load()");
    props.printProps();
    votes = new Votes(thumbNailScrollPanel.getList());
    votes.setFilenameLabel(filenameLabel);
    votes.setProps(props);
    votes.setThumbNailScrollPanel(thumbNailScrollPanel);
    votes.load(fileName);
    props.put("mru", fileName);
    votePanel.setVotes(votes);
    thumbNailScrollPanel.rebuild(votes);
    vDescPane.setVotes(votes);
    topicLabel.setText(votes.topic);
  }

  /**
   * Settings are saved even when no vote file was opened; a failure to save votes is only logged,
   * so closing still goes ahead.
   */
  void shutdown() {
    props.save();
    if (votes == null) return; // didn't open anything
    if (votes.changed) {
      try {
        this.save();
      } catch (Exception e) {
        System.out.println("Failed to save vote file");
      }
    }
  }

  public void save() throws Exception {
    votes.save();
  }

  void setTopicLabel(JLabel jl) {
    topicLabel = jl;
  }

  void setFilenameLabel(JLabel jl) {
    filenameLabel = jl;
  }

  /**
   * Forwarded to the vote panel, which the constructor creates, so this can be called right after
   * construction.
   */
  void setStatLabel(StatLabel jl) {
    votePanel.setStatLabel(jl);
  }

  void setMailButton(JButton butt) {
    votePanel.setMailButton(butt);
  }

  void sortByRank() {
    if (votes == null) return;
    thumbNailScrollPanel.sortByRank();
  }

  void sortByAlpha() {
    if (votes == null) return;
    thumbNailScrollPanel.sortByAlpha();
  }
}
