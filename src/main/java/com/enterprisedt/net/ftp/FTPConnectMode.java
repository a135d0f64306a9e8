package com.enterprisedt.net.ftp;

/**
 *  This class specifies the mode of connecting to the remote server.
 *
 **/
public class FTPConnectMode {

   // CVS revision marker
   private static String cvsId = "@(#)$Id: FTPConnectMode.java,v 1.1.1.1 2003/02/03 17:29:31 devuser Exp $";
     
    /**
     *  Public constants
     **/ 
    public static FTPConnectMode ACTIVE = new FTPConnectMode();
    /**
     * The constructor is private, so only these two instances exist and modes can be compared with
     * ==.
     */
    public static FTPConnectMode PASV = new FTPConnectMode();

    /**
     *  Private constructor to prevent users trying to construct
     *  their own objects.
     **/ 
    private FTPConnectMode() { }

}
