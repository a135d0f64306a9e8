package com.valdarel.JVote;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.File;
import java.io.IOException;

/**
 * Downloads every .zip and .txt file from one remote directory into the local directory, then
 * refreshes the directory manager's list. Set remote dir, local dir and dialog before start().
 */
public class FTPThread extends Thread {
  private FTPClient ftpc;
  private String remoteDir;
  private String localDir;
  DirectoryManagerDialog dirMan;

  public FTPThread(FTPClient ftpClient) {
    ftpc = ftpClient;
  }
  public void setRemoteDir(String dir) {remoteDir = dir;}
  public void setLocalDir(String dir) {localDir = dir;}
  public void setDirMan(DirectoryManagerDialog dmd) {dirMan = dmd;}

  /**
   * Whether a name from the server stands for an entry right inside dir: "../x" and "a/b" don't,
   * since the canonical target's parent must equal the canonical dir itself.
   */
  static boolean mapsInto(String dir, String name) throws IOException {
    return new File(dir).getCanonicalFile()
        .equals(new File(dir, name).getCanonicalFile().getParentFile());
  }

  /** Rejects any remote name that would resolve outside localDir. */
  private String localPathFor(String name) throws IOException {
    if (!mapsInto(localDir, name)) {
      throw new IOException("Remote file name does not map into " + localDir + ": " + name);
    }
    return localDir + File.separator + name;
  }

  /**
   * Any failure logs and returns at once, so later files are skipped and the progress label and
   * local list are not reset.
   */
  public void run() {
    // first get the list of files in the remote directory
    try {
      ftpc.chdir(remoteDir);
    } catch (Throwable t) {
      System.out.println("Failed to change directory to" + remoteDir);
      System.out.println(t.getMessage());
      t.printStackTrace();
      return;
    }
    String[] files;
    try {
      files = ftpc.dir();
    } catch (Throwable t) {
      System.out.println("Failed to get remote files list");
      System.out.println(t.getMessage());
      t.printStackTrace();
      return;
    }

    // get the zips first; all files are fetched byte for byte, so the vote form keeps its CRLF lines
    try {
      ftpc.setType(FTPTransferType.BINARY);
    } catch (Throwable t) {
      System.out.println("Failed to set binary transfer mode");
      System.out.println(t.getMessage());
      t.printStackTrace();
      return;
    }
    // A remote listing with no .zip names simply skips this loop.
    for (int i = 0; i < files.length; i++) {
      if (files[i].endsWith(".zip")) {
        try {
          System.out.println("downloading " + files[i]);
          dirMan.downloadProgressLabel.setText("downloading " + files[i]);
          ftpc.get(localPathFor(files[i]), files[i]);
        } catch (Throwable t) {
          System.out.println("Failed to download" + files[i]);
          System.out.println(t.getMessage());
          t.printStackTrace();
          return;
        }

      }
    }
    
    // now get text files, still in binary mode
    for (int i = 0; i < files.length; i++) {
      if (files[i].endsWith(".txt")) {
        try {
          dirMan.downloadProgressLabel.setText("downloading " + files[i]);
          System.out.println("downloading " + files[i]);
          ftpc.get(localPathFor(files[i]), files[i]);
        } catch (Throwable t) {
          System.out.println("Failed to download" + files[i]);
          System.out.println(t.getMessage());
          t.printStackTrace();
          return;
        }
      }
    }
    // Only reached when every transfer succeeded.
    dirMan.downloadProgressLabel.setText("");
    dirMan.updateLocalDirList();
  }
}
