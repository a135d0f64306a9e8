/*
 * Checks the parsing and formatting rules on their own, with no windows: a Votes over a bare
 * JList, a Pic, a VDString and CRLFString. Votes gets its pictures from image lines and then reads
 * rate lines; good lines set one score and bad ones throw ParseException with a message naming
 * what was expected. VDString keeps some description lines, bolding their labels, and drops
 * others.
 */
package com.valdarel.JVote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdarel.util.CRLFString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on: rate lines, line endings, descriptions, and sums. */
class RulesTest {
  static final String ART = Rounds.rate("p1", Votes.ART);

  Votes votes(String... pics) {
    // Each image line adds one Pic, so rate lines for these names have a picture to score.
    Votes v = new Votes(new JList());
    for (String p : pics) v.ParseImageLine("image:    " + p + ".jpg 1234 bytes\r\n");
    return v;
  }

  @Test
  void rateLinesSetTheirCategoryAndRejectBadOnes() {
    Votes v = votes("p1");
    Pic p = (Pic) v.get(0);
    // Art 17, technical 4 and concept 1 give 22; the category is matched on its first word, and an
    // empty score leaves technical at 4.
    v.ParseRateLine(ART + " 17\r\n");
    v.ParseRateLine("Rate p1.jpg for technical merit (1 .. 20): 4\r\n");
    v.ParseRateLine("Rate p1.jpg for concept, originality (1 .. 20): 1\r\n");
    v.ParseRateLine("Rate p1.jpg for technical merit (1 .. 20):\r\n");
    assertEquals(22, p.getSum());
    String[][] bad = {
        {"Rate p1.jpg artistic merit (1 .. 20): 4", "'for' expected"},
        {"Rate p1.jpg for beauty (1 .. 20): 4", "'artistic', 'technical' or 'concept' expected"},
        {"Rate p1.jpg for artistic merit", "':' expected"},
        {ART + " 21", "1..20 expected"},
        {ART + " ten", "number expected"}};
    // Each bad line must throw ParseException whose message holds the expected phrase.
    for (String[] b : bad)
      assertTrue(assertThrows(ParseException.class, () -> v.ParseRateLine(b[0] + "\r\n")).getMessage().contains(b[1]), b[0]);
    // The bad art lines left the earlier 17 unchanged.
    assertEquals(17, p.getArt());
  }

  @Test
  void crlfStringEndsEveryLineWithCRLF() {
    // Lone LFs become CRLF, existing CRLFs stay single, and no final line end is added.
    assertEquals("a\r\nb\r\n\r\nc", CRLFString.toString("a\nb\r\n\nc"));
    assertEquals("\r\nx", CRLFString.toString("\nx"));
  }

  @Test
  void descriptionBoldsLabelsAndLeavesSomeOut() {
    VDString d = new VDString("no such file");
    // Cleared so only the parsed lines are in it.
    d.s = "";
    for (String l : new String[] {"TITLE: Glass\n", "COPYRIGHT: me\n", "JPGFILE: p1.jpg\n", "TOPIC: x\n",
        "RENDERER USED: POV-Ray\n", "made with care\n"})
      d.ParseDescLine(l);
    assertEquals("<B>TITLE:</B> Glass\n<B>RENDERER USED:</B> POV-Ray\nmade with care\n", d.s);
  }

  @Test
  void zippedDescriptionSplitsAtLFOnAnyPlatformAndMayBeEmpty(@TempDir File dir) throws IOException {
    File zip = new File(dir, "all-text.zip");
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
      z.putNextEntry(new ZipEntry("lf.txt"));
      z.write("TITLE: Glass\nRENDERER USED: POV-Ray\n".getBytes());
      z.putNextEntry(new ZipEntry("empty.txt"));
    }
    String eol = System.getProperty("line.separator");
    // The separator is set to CRLF to show the entry is still split at LF; it is restored in
    // finally.
    System.setProperty("line.separator", "\r\n");
    try {
      assertEquals("<PRE><B>TITLE:</B> Glass\n<B>RENDERER USED:</B> POV-Ray\n</PRE>", new VDString(zip.getPath(), "lf.txt").s);
    } finally {
      System.setProperty("line.separator", eol);
    }
    // An empty entry gives bare PRE tags.
    assertEquals("<PRE></PRE>", new VDString(zip.getPath(), "empty.txt").s);
  }

  @Test
  void sumNeedsAllThreeScores() {
    Pic p = new Pic();
    p.setArt(3);
    p.setCoi(5);
    // The sum stays 0 while the technical score is unset, then becomes 3 + 5 + 4 = 12.
    assertEquals(0, p.getSum());
    p.setTech(4);
    assertEquals(12, p.getSum());
  }
}
