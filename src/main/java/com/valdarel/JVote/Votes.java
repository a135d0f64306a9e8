/*
 * Keeps the pictures of one vote file in order, reads them from and writes them back to a
 * CRLF-delimited text file, and ties the selection in a thumbnail list to the vote panel,
 * description pane and big-picture window. load reads characters and cuts them into CRLF-ended
 * lines. Each line goes to ParseHeader until the first image line, then to ParseVoteLine, which
 * sends it by its prefix to a parser that fills in currentPic; after an additional-comments line,
 * every remaining line goes to ParseFooterLine. save and getString write the header, each Pic in a
 * fixed layout, and the footer. The panel, label and props setters have to be called before
 * selecting or loading, since those paths use the fields without null checks.
 */
package com.valdarel.JVote;

import com.valdarel.util.CRLFString;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * Elements are Pic objects added by ParseImageLine in file order, and save writes them in that
 * same order.
 */
public class Votes extends Vector
{
  private static final String CR       = "\r";
  private static final String LF       = "\n";
  private static final String CRLF     = CR + LF;
  /**
   * ParseRateLine picks one of these three codes to send a score to the matching Pic setter.
   */
  static final int            ART      = 0;
  static final int            TECH    = 1;
  static final int            COI     = 2;

  public   String             topic;   // topic of the current vote

  public   boolean            changed;

  /**
   * header holds every line before the first image line, with the marker lines rewritten; footer
   * holds everything from the additional-comments line on. Both keep each line's CRLF, so save
   * writes them out unchanged.
   */
  String                      header;
  String                      footer;

  /**
   * Set by load(String) and used by save() as the target file and by pLine in error messages.
   */
  String                      filename;

  /**
   * Parent directory of the loaded file as given by File.getParent, which is null when the name
   * has no directory part.
   */
  public   String             path;

  private JList               cList;
  private VotePanel           votePanel;
  private VDescPane           descPane;
  private VBigPic             bigPicFrame;
  private ThumbNailScrollPanel thumbNailScrollPanel;

  private JLabel              filenameLabel;

  /**
   * Counts the complete CRLF lines read so far, so an error message names the failing line; a last
   * line with no CRLF is parsed without being counted.
   */
  int                         curline;
  /**
   * While inComments is set, every line goes to ParseComments until an end marker. Once inFooter
   * is set, every later line is added to the footer.
   */
  boolean                     inComments;
  boolean                     inFooter;

  private Pic                 currentPic;
  private JVoteProps          voteProps;
  private String              trimmedLine;

  ////////////////////////////////////////////////////////////////////////////
  //  Votes
  ////////////////////////////////////////////////////////////////////////////

  public Votes(JList alist)
  {
	// The list's values are ThumbPic objects; getSelectedPic casts them.
	cList     = alist;
    topic    = "";
    changed  = false;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  setVotePanel
  ////////////////////////////////////////////////////////////////////////////

  public void setVotePanel(VotePanel vp) { votePanel = vp; }

  ////////////////////////////////////////////////////////////////////////////
  //  setFilenameLabel
  ////////////////////////////////////////////////////////////////////////////

  public void setFilenameLabel(JLabel jl)
  { filenameLabel = jl; }

  ////////////////////////////////////////////////////////////////////////////
  // setThumbChanged
  ////////////////////////////////////////////////////////////////////////////
  public void setThumbChanged()
  {
    //  All these operations require that the Pic reference
    //  be up to date.
    votePanel.selectedThumbChanged();
	// descPane must already be set. The big-picture window is made on the first selection change
	// and reused after that.
	descPane .selectedThumbChanged();

    if( bigPicFrame == null )
      bigPicFrame   = new VBigPic(this);

    // getSelectedPic gives null when nothing is selected, and that null is passed on as is.
    bigPicFrame.setPic(getSelectedPic());
  }

  ////////////////////////////////////////////////////////////////////////////
  //  setSelectedPic
  ////////////////////////////////////////////////////////////////////////////

  public void setSelectedPic(Pic apic)
  {
    // A null picture leaves the selection and the panels unchanged.
    if( apic == null )
      return;

    cList.setSelectedValue(apic.getThumbPic(), false);  // results in setThumbChanged

    votePanel.selectedThumbChanged();

    descPane .selectedThumbChanged();
  }

  ////////////////////////////////////////////////////////////////////////////
  //  setDescPane
  ////////////////////////////////////////////////////////////////////////////

  public void setDescPane(VDescPane tp)
  {
    descPane = tp;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  setThumbNailScrollPanel
  ////////////////////////////////////////////////////////////////////////////
  public void setThumbNailScrollPanel(ThumbNailScrollPanel tnsp)
  {
    thumbNailScrollPanel = tnsp;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  setThumbNailFocus
  ////////////////////////////////////////////////////////////////////////////
  public void setThumbNailFocus()
  {
    thumbNailScrollPanel.setThumbNailFocus();
  }

  ////////////////////////////////////////////////////////////////////////////
  //  getSelectedPic
  ////////////////////////////////////////////////////////////////////////////

  public Pic getSelectedPic()
  {
    ThumbPic tp;

    // Every list value is taken to be a ThumbPic; getSelectedValue returns null when nothing is
    // selected.
    tp = (ThumbPic)cList.getSelectedValue();

    if( tp != null )
      return(tp.getPic());
    else
      return null;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  setFileLabel
  ////////////////////////////////////////////////////////////////////////////
  private void setFileLabel(File f)
  {
    // Only the last extension is removed: "round12.vote.txt" shows as "round12.vote", and a name
    // with no dot shows in full.
    String t = f.getName();
    int i    = t.lastIndexOf('.');

    if( i != -1 )
      t = t.substring(0, i);  // strip off the extension

	filenameLabel.setText(t);
  }

  ////////////////////////////////////////////////////////////////////////////
  //  setProps
  ////////////////////////////////////////////////////////////////////////////

  void setProps(JVoteProps vp)
    { voteProps = vp; }

  ////////////////////////////////////////////////////////////////////////////
  //  load
  ////////////////////////////////////////////////////////////////////////////
  public String load(JFileChooser fc)
  {
 	File f = fc.getSelectedFile();

   setFileLabel(f);

    // The absolute path is returned so the caller can keep the name that was loaded.
    String s = f.getAbsolutePath();

    if( s != null )
    {
      load(s); 	
      return s;
    }
    else
      return null;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  load
  ////////////////////////////////////////////////////////////////////////////

  public void load(String fname)
  {
    int          c;
    String       line;
    FileReader   in ;
    boolean      inHeader;

    filename   = fname;

    System.out.println(filename);
    File inputFile = new File(filename);
    setFileLabel(inputFile);
    path       = inputFile.getParent(); 

    try
    {
      in = new FileReader(inputFile);
    }
    catch(FileNotFoundException e)
    {
      System.out.println("Failed to open file" + inputFile);
      return;
    }

    // Parsing starts in header mode, since the header and topic come before any image line.
    inHeader = true;
    line     = "";
    curline  = 0;

   for(;;)
   {
     // The file is read one character at a time; a failed read beeps and stops loading, leaving
     // whatever was parsed so far, and closes the file.
     try
     {
       c = in.read();
     }
     catch( IOException e )
     {
       try
       {
         Toolkit.getDefaultToolkit().beep();
       }
       catch( Exception e1 )
       {
         System.out.println("Error reading vote file");
       }
       break;
     }
     
     try
     {
      // The last piece of text, even with no CRLF after it and even if empty, goes through the
      // same routing, so a file that doesn't end in CRLF keeps its last line.
      if( c == -1 )  // if EOF
      {
        if( inHeader ) inHeader = ParseHeader(line);
        if( !inHeader )
          if( inFooter )
            ParseFooterLine(line);
          else
            ParseVoteLine(line);
        break;
      }

      if( c == 10 )        // if LF
        line = line.concat("\n"); //LF
      else
      if( c == 13 )   
        line = line.concat("\r"); //CR
      else
        line = line + (char)c;
      // Only a CR directly followed by LF ends a line; a lone LF or CR stays inside the line.
      // "a\nb\r\n" is therefore one line, and a file with only LF endings is read as one line up
      // to EOF.
      if( line.indexOf("\r\n") != -1) // if CRLF
      {
        ++curline;
        // ParseHeader returns false on the first image line, and that same line then falls through
        // to ParseVoteLine, so it starts the first Pic instead of going into the header.
        if( inHeader ) inHeader = ParseHeader(line);
        if( !inHeader )
          if( inFooter )
            ParseFooterLine(line);
          else
            ParseVoteLine(line);
        // Clearing the line here means each parser gets exactly one line, with its CRLF.
        line    = "";
      }
     }
     catch(ParseException e)
     {  
       try
       {
         // Answering Yes drops the bad line and goes on reading; answering No stops loading and
         // closes the file.
         int reply = JOptionPane.showConfirmDialog(votePanel,
                           e.getMessage() + " Continue parsing?",
                          "JVote - Parse Error",
                           JOptionPane.YES_NO_OPTION,
                           JOptionPane.ERROR_MESSAGE);
         if( reply != JOptionPane.YES_OPTION )
           break;
        }
        catch( Exception e1 )
        {
        }
        line    = "";
	System.out.println("exception: " + e.getMessage());
     }
   }

    // Reached after EOF, a read error or a No answer. The open-failure path returns before a
    // reader exists.
    try
    {
      in.close();
    }
    catch(IOException e)
    {
    }
  }

  /**
   * Builds the start of each ParseException message; curline already counts the line that failed.
   */
  private String pLine()
  { return( "Error parsing " + filename + " at line " + curline + "."); }

  //////////////////////////////////////////////////////////////////////////////////
  // ParseHeader
  //
  //////////////////////////////////////////////////////////////////////////////////
  private static String addressMarker  = ">>>>> Registration E-Mail Address: ";
  /**
   * Header lines starting with these markers are replaced by the address or password from
   * voteProps, so the saved header holds the current settings and not the file's values.
   */
  private static String passwordMarker = ">>>>> Registration Password: "     ;
  boolean ParseHeader(String line) 
  {
    // An image line ends the header: false is returned and the line is not added.
    if( line.startsWith("image:    ") )
      return( false );
    else
    {
      // The first header line is stored as read; the marker rewrite applies only from the second
      // line on.
      if( header == null )
        header   = line;
      else
      {
        if( line.startsWith(addressMarker) )
          line = addressMarker  + voteProps.getProperty(JVoteProps.s_email) + CRLF;
        if( line.startsWith(passwordMarker) )
          line = passwordMarker + voteProps.getProperty(JVoteProps.s_passwd)+ CRLF;
        header = header + line;
      }
    }

    trimmedLine = line.trim();
    // The prefix is 19 characters long: "  This Round's Topic:  Water \r\n" trims to "This Round's
    // Topic:  Water", which leaves "  Water", stored as "Water".
    if( trimmedLine.startsWith("This Round's Topic:") )
    { trimmedLine = trimmedLine.substring(19);
      topic     = trimmedLine.trim();
    }

    return( true );
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseFooterLine
  //
  //  Everything after the 'ADDITIONAL COMMENTS' string is treated as footer.
  ////////////////////////////////////////////////////////////////////////////////
  void ParseFooterLine(String line)
  {
    // Setting the flag makes load send every later line straight here.
    inFooter = true;
    if( footer == null )
      footer  = line;
    else
      footer  = footer + line;
  }

  //  ADDITIONAL COMMENTS:                                       (optional)
  //  NUMBER OF VOTING WEBSITES ENTERED:                         (optional)
  //  1.)  
  //  2.)
  //  NUMBER OF VOTING WEBSITES WHERE REGISTRATIONS COMPLETED:   (optional)

  //  Rate p67-2458.jpg for artistic merit                               (1 .. 20): 4
  //  Rate p67-2458.jpg for technical merit                              (1 .. 20): 17
  //  Rate p67-2458.jpg for concept, originality, interpretation of theme(1 .. 20): 10
  //  >>>>> Comments on p67-2458.jpg:
  //  >>>>> End Comments on p67-2458.jpg

  //  Everything after the 'ADDITIONAL COMMENTS' string is treated as footer
  //  Footer lines start with the 'ADDITIONAL COMMENTS' string
  ////////////////////////////////////////////////////////////////////////////////

  void ParseVoteLine(String line)
  {
    // An open comment block takes every line first, so text inside it that looks like an image or
    // rate line stays part of the comment. A line that matches no prefix, such as a blank line, is
    // dropped and is not written back by save.
    if( inComments )
      if( line.startsWith(">>>>> End Comments") ) 
        ParseEndComments(line);
      else
        ParseComments(line);
    else
    if( line.startsWith("image:    ") )      // begins a new pic
      ParseImageLine(line);
    else
    if( line.startsWith("Description:  ") )
      ParseDescriptionLine(line);
    else
    if( line.startsWith("Source File:  ") )
      ParseSourceFileLine(line);
    else
    if( line.startsWith("Rate ") )
      ParseRateLine(line);
    else
    if( line.startsWith(">>>>> Comments") )
      ParseStartComments(line);
    else
    if( line.indexOf("ADDITIONAL COMMENTS") != -1)
      ParseFooterLine(line);

      return;
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseImageLine
  ////////////////////////////////////////////////////////////////////////////////

  void ParseImageLine(String line)
  {
    // The file name starts after "image:" and four spaces, 10 characters in, and ends at the next
    // space. "image:    p67-2458.jpg  ..." gives "p67-2458.jpg" and the picName "p67-2458", cut at
    // the first dot.
    int i = line.indexOf(' ', 10);
    String s = line.substring(10, i);

    Pic pic  = new Pic();

    currentPic = pic;

    pic.imageLine = line;

    pic.imageFileName = s;

    i = s.indexOf('.');
    pic.picName       = s.substring(0, i);

    // Vector.contains compares using Pic.equals. A duplicate is not added, but it is still
    // currentPic, so the lines that follow update it.
    if( contains(pic) )
    {
      System.out.println("Pic " + pic.picName + " already exists\n");
      return;
    }

    addElement(pic);
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseRateLine
  ////////////////////////////////////////////////////////////////////////////////

  void ParseRateLine(String line)
  {
    // The last " for " is used, so a file name holding " for " does not throw off the match. In
    // "Rate p67-2458.jpg for technical merit ... (1 .. 20): 17", i+5 lands on "technical", t
    // becomes TECH, and "17" after the colon is the score.
    int i = line.lastIndexOf(" for ");

    if( i == -1)
      throw new ParseException(pLine() + " 'for' expected.");

    i = i + 5; int t;

    if( line.indexOf("artistic", i) == i )
      t = ART;
    else
    if( line.indexOf("technical", i) == i )
      t = TECH;
    else
    if( line.indexOf("concept", i) == i )
      t = COI;
    else
      throw new ParseException(pLine() + " 'artistic', 'technical' or 'concept' expected.");

    // The first colon after the category word comes after "(1 .. 20)", so what follows it is the
    // score.
    i = line.indexOf(':', i);
    if( i == -1)
      throw new ParseException(pLine() + " ':' expected.");

    if( i == line.length() )
      return;

    String s = line.substring(i+1).trim();

    // An empty score means not rated yet and leaves the Pic's value as it was. save writes nothing
    // after the colon for 0, so an unrated picture reads back the same.
    if( s.length() > 0 )
    {
      try
      {
        i = Integer.parseInt(s);
      }
      catch(NumberFormatException e)
      {
        throw new ParseException(pLine() + " number expected. Additional info:" + e.getMessage() );
      }

      // Scores must be 1 to 20; 0 is kept to mean unrated in save.
      if( i < 1 || i > 20 )
        throw new ParseException(pLine() + " 1..20 expected.");

      switch (t)
      {
        case ART  :  currentPic.setArt (i); break;
        case TECH :  currentPic.setTech(i); break;
        case COI :  currentPic.setCoi (i); break;
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseDescriptionLine
  ////////////////////////////////////////////////////////////////////////////////

  void ParseDescriptionLine(String line)
  {
    // 14 is the length of the "Description:  " prefix, and the same for "Source File:  ".
    String s = line.substring(14);
    currentPic.descriptionFileName = s.trim();
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseSourceFileLine
  ////////////////////////////////////////////////////////////////////////////////

  void ParseSourceFileLine(String line)
  {
    String s = line.substring(14);
    currentPic.sourceFileName = s.trim();
  }	

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseStartComments
  ////////////////////////////////////////////////////////////////////////////////

  void ParseStartComments(String line)
  {
    inComments = true;
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseEndComments
  ////////////////////////////////////////////////////////////////////////////////

  void ParseEndComments(String line)
  {
    inComments = false;
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  ParseComments
  ////////////////////////////////////////////////////////////////////////////////

  void ParseComments(String line)
  {
    // Comment lines are joined with their own CRLFs. The start and end marker lines are not
    // stored.
    if( currentPic.comments == null )
      currentPic.comments = line;
    else
      currentPic.comments = new StringBuffer().append(currentPic.comments).
                              append(line).toString();
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  save
  ////////////////////////////////////////////////////////////////////////////////

  void save()
   throws IOException
  {
    // Writes back to the file last loaded; FileWriter truncates it before writing.
    FileWriter out;

    try
    {
      out      = new FileWriter(filename);
    }
    catch( IOException e )
    {
     System.out.println("Can't open file " + filename + " for writing");
      throw e;
    }

    try
    {
      save(out);
    }
    finally
    {
      // save(out) closes it too, but not when writing failed first.
      out.close();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  getString
  ////////////////////////////////////////////////////////////////////////////////

  String getString()
  {
    // Produces the same text save() writes, but in memory, and returns null if writing fails.
    StringWriter out = new StringWriter();
    
    try
    {
      save(out);
    }
    catch(IOException e)
    {
     System.out.println("Error getting string: " + e.getMessage());
     return( null );  
    }

    return(out.toString() );
  }

  ////////////////////////////////////////////////////////////////////////////////
  //  save
  ////////////////////////////////////////////////////////////////////////////////

  private void save( Writer out )
    throws IOException
  { 
    // The header holds every line before the first image line and already ends in CRLF; a file
    // that starts with its first image line has none.
    if( header != null ) out.write(header);

    // Each Pic is written as its image line exactly as read (with its CRLF), then a rebuilt
    // description line, source line, three rate lines and comment block, and then a blank line.
    // The rate labels are fixed text, so the spacing in the loaded file is not kept.
    for(int i = 0; i < size() ; ++i)
    {
      Pic pic = (Pic)elementAt(i);
        out.write( pic.imageLine );
        out.write("Description:  " + pic.descriptionFileName + CRLF);
        out.write("Source File:  " + pic.sourceFileName + CRLF);
        out.write("Rate " + pic.imageFileName +
            " for artistic merit                                (1 .. 20):");
        if( pic.getArt () != 0 ) out.write(" " + pic.getArt  ());      
        out.write(CRLF);
        out.write("Rate " + pic.imageFileName +
            " for technical merit                               (1 .. 20):");
        if( pic.getTech() != 0 ) out.write(" " + pic.getTech ());
        out.write(CRLF);
        out.write("Rate " + pic.imageFileName + 
            " for concept, originality, interpretation of theme (1 .. 20):");
        if( pic.getCoi () != 0 ) out.write(" " + pic.getCoi  ());
        out.write(CRLF);
        out.write(">>>>> Comments on " + pic.imageFileName + ":");
        out.write(CRLF);
        if( pic.comments != null)
            out.write(CRLFString.toString(pic.comments));
        out.write(">>>>> End Comments on " + pic.imageFileName );
        out.write(CRLF);

        out.write(CRLF);
    }

    //  blank line before the footer
    out.write(CRLF);

    // A file without an additional-comments line has no footer.
    if( footer != null ) out.write( footer);

    // The writer is closed here, so a caller can't write to it afterwards; closing a StringWriter
    // does not affect its toString.
    out.close();
  }
  ////////////////////////////////////////////////////////////////////////////////

} // Votes
