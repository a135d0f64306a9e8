/*
 * Holds one picture's file names, description text and comments together with its three integer
 * votes. Each vote setter recomputes the sum, which stays 0 until all three votes are non-zero.
 * For example, art 5, tech 7 and coi 0 give 0, and then setting coi to 4 gives 16. Equality
 * compares only picName.
 */
package com.valdarel.JVote;

public class Pic {
    public String picName;
    public String imageFileName;
    public String descriptionFileName;
    public VDString description;
    public String sourceFileName;
    public String imageLine;
    public String webLine;
    private int artVote, techVote, coiVote;
    private int sumVote = 0;
    private double artResults, techResults, coiResults;
    public String comments;
    private ThumbPic thumbPic;

    /**
     * Two pics are the same picture when their names match; Vector.contains calls this.
     */
    public boolean equals(Object p) {
	// A null or non-Pic argument yields false; picName on this side must already be set.
	return( p instanceof Pic && this.picName.equals(((Pic)p).picName) );
    }  

    public void setThumbPic(ThumbPic tpic) {
	thumbPic = tpic;
    }

    public ThumbPic getThumbPic() {
	return thumbPic;
    }

    void setArt(int v) { artVote = v;  setSum(); }
    void setTech(int v) { techVote = v;  setSum(); }
    void setCoi(int v) { coiVote = v;  setSum(); }

    void setSum() {
	if ( artVote==0 || techVote==0 || coiVote==0 ) {
	    sumVote = 0;
	} else {
	    sumVote = artVote + techVote + coiVote;
	}
    }

    int getArt() { return artVote; }
    int getTech() { return techVote; }
    int getCoi() { return coiVote; }
    int getSum() { return sumVote; }
}
