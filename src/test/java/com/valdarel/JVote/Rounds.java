package com.valdarel.JVote;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Makes a small round as the FTP server holds it: a CRLF vote form and the zips it names. */
final class Rounds {
  static final String CRLF = "\r\n";
  /**
   * Padded to the width of the concept line, so that save output matches exactly. RulesTest shows
   * the parser also accepts the unpadded names. Votes.ART, TECH and COI index this array and so
   * must be 0, 1 and 2.
   */
  private static final String[] MERITS = {"artistic merit                               ",
      "technical merit                              ", "concept, originality, interpretation of theme"};

  /** A picture's rate line up to its score, as Votes.save writes it; which is Votes.ART, TECH or COI. */
  static String rate(String pic, int which) {
    return "Rate " + pic + ".jpg for " + MERITS[which] + " (1 .. 20):";
  }

  /** A vote form in the layout that Votes.save writes, so a load and save give it back. */
  static String form(String... pics) {
    // Lines end in CRLF, as in files from the server.
    StringBuilder s = new StringBuilder("IRTC still image competition vote form" + CRLF
        + "This Round's Topic: Reflections" + CRLF
        + ">>>>> Registration E-Mail Address: old@example.org" + CRLF
        + ">>>>> Registration Password: oldpw" + CRLF + CRLF);
    for (String p : pics) {
      s.append("image:    " + p + ".jpg 1234 bytes" + CRLF
          + "Description:  " + p + ".txt" + CRLF
          + "Source File:  " + p + ".zip" + CRLF
          + rate(p, Votes.ART) + CRLF + rate(p, Votes.TECH) + CRLF + rate(p, Votes.COI) + CRLF
          + ">>>>> Comments on " + p + ".jpg:" + CRLF
          + ">>>>> End Comments on " + p + ".jpg" + CRLF + CRLF);
    }
    return s + CRLF + "ADDITIONAL COMMENTS:" + CRLF + "the end" + CRLF;
  }

  /** Writes <dir>/<round>/winvote with the form and its zips; returns the form's file. */
  static File make(File dir, String round, String... pics) throws IOException {
    // The result of mkdirs is ignored; a failure shows up when the zips are written.
    File w = new File(dir, round + File.separator + "winvote");
    w.mkdirs();
    // Thumbnails are 8 by 8 and pictures 40 by 40 black JPEGs. Descriptions go in all-text.zip.
    zip(new File(w, "all-thumbs.zip"), ".jpg", 8, pics);
    zip(new File(w, "images-1.zip"), ".jpg", 40, pics);
    zip(new File(w, "all-text.zip"), ".txt", 0, pics);
    File f = new File(w, round + ".txt");
    Files.write(f.toPath(), form(pics).getBytes());
    return f;
  }

  static String description(String pic) {
    // No line end after "plain text". JobsTest expects the description to end in "plain
    // text</PRE>". The TOPIC line is there to be left out.
    return "TITLE: Title of " + pic + CRLF + "TOPIC: Reflections" + CRLF
        + "RENDERER USED: POV-Ray" + CRLF + "plain text";
  }

  private static void zip(File f, String ext, int size, String... pics) throws IOException {
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
      for (String p : pics) {
        z.putNextEntry(new ZipEntry(p + ext));
        // A size of 0 means a text entry.
        if (size == 0) {
          z.write(description(p).getBytes());
        } else {
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", b);
          z.write(b.toByteArray());
        }
      }
    }
  }
}
