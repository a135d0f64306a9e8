package com.valdarel.JVote;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

/**
 * Builds an HTML fragment in s from a plain-text image description, wrapped in PRE tags, bolding
 * known field labels and dropping some fields.
 */
public class VDString
{
	private static final char EOL = '\n';
	private static final String CR = "\r";
	private static final String LF = "\n";

 	String s;
 	int curline;

  	public VDString (String fname)
  	{
  		load(fname);
  	}

  	public VDString (String zipFile, String fname)
  	{
  		load(zipFile, fname);
  	}

  	public void load(String zipFile, String fname)
  	{
  		byte buffer[] = null;
  		int sizeToRead = 0;

		String zPath = "?";
  		ZipFile zfile;
		try
		{
			zPath = zipFile;
			zfile = new ZipFile(zPath);
		}
		catch(IOException e)
		{
			System.out.println("Can't open text zip file: " + zPath);
			return;
		}
		ZipEntry zentry;
		try 
		{
			zentry = zfile.getEntry( fname );
		}
		catch(IllegalStateException e)
		{
			System.out.println("Illegal state error opening " + zPath);
			return;
		}

		try 
		{
			// A description missing from the zip is handled like one that can't be read.
			if (zentry == null)
				throw new FileNotFoundException(fname + " in " + zPath);
			InputStream in = zfile.getInputStream( zentry );
			// Entry size is cast to int; an unknown size (-1) or an entry over 2 GB would give a
			// wrong buffer length.
			sizeToRead = (int) zentry.getSize();
			// One extra byte holds the -1 end marker written after the read.
			buffer = new byte[sizeToRead +1];
			
			// The first read asks for no more than the entry holds, so an empty entry reads 0, not
			// -1. It may return fewer bytes than asked; the loop keeps reading until the entry is
			// exhausted or the buffer is full.
			int bytesRead = in.read(buffer, 0, sizeToRead);
			while(true)
			{
				int count = in.read(buffer, bytesRead, sizeToRead - bytesRead);
				if (count <= 0) break;
				bytesRead += count;
			}
		} 
		catch(IOException e) 
		{
			// s is left null, which shows as no description.
			System.out.println("Failed to fetch text " + fname + " from zip");
			return;
		}
		finally
		{
			// Closing the archive closes the entry stream as well.
			try { zfile.close(); } catch (IOException e) {}
		}

  		buffer[sizeToRead] = -1; // EOF

  		String line = "";

        curline = 0;
        s = "<PRE>";

        char c;
		
        // The loop runs onto the -1 marker, where the unterminated last line is flushed and the
        // PRE block closed, as in load(String).
        for (int i=0; i<=sizeToRead; i++)
        {
            c = (char) buffer[i];
            if (i == sizeToRead) 
            {
                ParseDescLine(line);
				s = s + "</PRE>";
                return;
            }
            // Non-ASCII bytes are sign-extended into the char, so they do not survive as UTF-8.
            if (c == EOL)
			{
				line = line.concat(LF);
			} 
			else if (c == CR.charAt(0))
			{
				line = line.concat(CR);
			} 
			else 
			{
				line += c;
			}

			// A line is emitted at its LF, so files with LF and with CRLF line ends both split
			// into lines, whatever the platform's own line separator.
			if (line.indexOf(LF) != -1)
			{
                ++curline;
                ParseDescLine(line);
                line = "";
			} 
		}
  	}

	/**
	 * Reads a loose text file a character at a time; same line handling as the zip variant.
	 */
	public void load(String fname)
	{
  		File inputFile = new File(fname);
        FileReader in;
		try
		{
            in = new FileReader(inputFile);
		}
		catch(FileNotFoundException e)
		{
            return; // a missing description file is not reported
		}
        String line = "";
		curline = 0;
		s = "<PRE>";

		while(true)
		{
			int c;
			try 
			{
				c = in.read();
			}
			catch (IOException e)
			{
				try
				{
                    // A read error only beeps; the dialog text below is printed only when beeping
                    // itself fails.
                    Toolkit.getDefaultToolkit().beep();
                    return;
				}
				catch (Exception e2)
				{
					System.out.println("Error reading vote file");
					return;
				}
			}
			
			try
			{
				if (c != -1)
				{
					if (c == EOL)
					{
						line = line.concat(LF);
					} 
					else if (c == CR.charAt(0))
					{
						line = line.concat(CR);
					} 
					else 
					{
						line += (char)c;
					}

					if (line.indexOf(LF) != -1)
					{
						++curline;
						ParseDescLine(line);
						line = "";
					} 
					continue;
				}
				// End of file: flush the unterminated last line, then close the PRE block.
				ParseDescLine(line);
				s = s + "</PRE>";

				try
				{
					in.close();
				}
				catch (IOException e3)
				{
				}
				return;
			}
			catch (ParseException e)
			{
				try
				{
					int reply = JOptionPane.showConfirmDialog(null,
						   e.getMessage() + " Continue parsing?", "JVote - Parse Error", 
						   JOptionPane.YES_NO_OPTION,
						   JOptionPane.ERROR_MESSAGE);
					// Any answer but Yes stops parsing and leaves s without its closing PRE.
					if (reply != JOptionPane.YES_OPTION) return;
				}
				catch (Exception e2)
				{
				}
				line = "";

				System.out.println("exception: " + e.getMessage());
			}
		}
	}

    /**
     * Order matters where one token is a prefix of another; the first match in this array wins.
     */
    static final String tokens[] = {"TITLE", "NAME", "COUNTRY", "EMAIL", "WEBPAGE", "TOPIC",
		"COPYRIGHT", "JPGFILE", "ZIPFILE", "RENDERER USED", "TOOLS USED",
		"HARDWARE USED", "IMAGE DESCRIPTION", "RENDER TIME",
		"DESCRIPTION OF HOW THIS IMAGE WAS CREATED"};

	// fields to leave out
	static final String delstrings[] = {"TOPIC", "COPYRIGHT", "JPGFILE"};

	void ParseDescLine(String line)
	{
        for (int i=0; i<tokens.length; i++) 
        {	
			if (line.startsWith(tokens[i])) 
			{
				for (int j=0;j<delstrings.length;j++)
				{
					if (line.startsWith(delstrings[j]))
					{
						return;
					}
				}
				// Skips the character right after the label, assumed to be a separator such as a
				// colon; a line that is just the label throws StringIndexOutOfBoundsException.
				String t = "<B>" + tokens[i] + ":</B>" + line.substring(tokens[i].length()+1);
				s = s + t;
				return;
			}
		}	
		s = s + line;
	}
}
