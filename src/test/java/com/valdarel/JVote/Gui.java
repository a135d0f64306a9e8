package com.valdarel.JVote;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Drives the program's windows from a test: runs on the event thread, waits, finds and clicks. */
final class Gui {
  /**
   * Runs c on the event thread and waits for it; an Exception from c is rethrown here on the
   * caller's thread. The one-slot arrays carry results out of the lambda, because a lambda can
   * only capture effectively final variables. Never call this from the event thread itself:
   * invokeAndWait throws there.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    Object[] r = new Object[1];
    Exception[] e = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        r[0] = c.call();
      } catch (Exception x) {
        e[0] = x;
      }
    });
    if (e[0] != null) throw e[0];
    @SuppressWarnings("unchecked") T t = (T) r[0];
    return t;
  }

  /** Waits up to ten seconds, checking on the event thread, for a non-null, non-false answer. */
  static <T> T await(String what, Callable<T> c) throws Exception {
    // The first check runs at once, then one runs every 50 ms. An answer that only arrives after
    // the deadline still fails.
    for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
      T t = edt(c);
      if (System.currentTimeMillis() > end) return fail("timed out waiting for " + what);
      // A Boolean answer counts only when it is true, so a Callable<Boolean> waits for its
      // condition.
      if (t != null && !Boolean.FALSE.equals(t)) return t;
    }
  }

  /** A showing frame or dialog with this title. */
  static Window window(String title) throws Exception {
    return await("window " + title, () -> {
      for (Window w : Window.getWindows()) {
        // Only frames and dialogs have titles. Other windows give null and never match.
        String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
        if (w.isShowing() && title.equals(t)) return w;
      }
      return null;
    });
  }

  /**
   * Searches depth first through the children of in, never in itself, and returns the first match
   * or null. A matching container is returned before its own children are searched.
   */
  static <T extends Component> T find(Container in, Class<T> type, Predicate<T> p) {
    for (Component c : in.getComponents()) {
      if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
      if (c instanceof Container) {
        T t = find((Container) c, type, p);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** The button whose text or tool tip is this. */
  static AbstractButton button(Container in, String s) {
    AbstractButton b = find(in, AbstractButton.class,
        x -> s.equals(x.getText()) || s.equals(x.getToolTipText()));
    if (b == null) fail("no button " + s);
    return b;
  }

  /** Clicks later, for a button that opens a modal dialog and so does not return at once. */
  static void clickLater(AbstractButton b) {
    SwingUtilities.invokeLater(b::doClick);
  }

  static void click(AbstractButton b) throws Exception {
    edt(() -> { b.doClick(); return null; });
  }

  static void disposeAll() throws Exception {
    edt(() -> {
      for (Window w : Window.getWindows()) w.dispose();
      return null;
    });
  }

  /** A fresh home folder as user.home, with a JVote.props holding these lines unless none. */
  static File home(String... props) throws IOException {
    File h = Files.createTempDirectory("jvote-home").toFile();
    // Sets user.home for the whole JVM; each call replaces the one before.
    System.setProperty("user.home", h.getPath());
    // With no lines no file is written, which is how a test makes a first start.
    if (props.length > 0)
      Files.write(new File(h, "JVote.props").toPath(), String.join("\n", props).getBytes());
    return h;
  }
}
