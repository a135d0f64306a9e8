/*
 * Sends one mail message over a plain SMTP connection on port 25. sendMessage opens a socket to
 * the host given to setSMTPHost, reads the greeting, then sends HELO, MAIL from, RCPT To, DATA,
 * the dot-stuffed body and quit, checking the first digit of most replies. A failing step sets
 * errMsg and returns false; success sets errMsg to "Message sent". readResponse gathers each reply
 * into sresponse and reports its own errors through exceptionMessage. The socket, streams and
 * reply buffers are instance fields, so one instance can send only one message at a time.
 */
package com.valdarel.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SMTPOut
{
  /**
   * Describes how the last sendMessage call ended; read it after a false return.
   */
  public  String           errMsg;
  private Socket           sock;
  private String           smtpHost;
  private InputStream      is;
  private OutputStream     os;
  /**
   * Holds only the most recent chunk read; the status checks look at the first character of the
   * whole reply, collected in sresponse.
   */
  private byte[]           response;
  private String           sresponse;
  private String           exceptionMessage;
  private int              length;
  /**
   * Used only inside errMsg text; protocol lines always end in "\r\n".
   */
  private String           eol;

  public SMTPOut()
  {
    response = new byte[256];
    eol      = System.getProperty("line.separator");
  }

  public void setSMTPHost(String h)
    { smtpHost = h; }

  //  strip line breaks so an address can't inject extra SMTP commands
  private static String noCRLF(String s)
  {
    return( s == null ? null : s.replaceAll("[\r\n]", "") );
  }

  public boolean sendMessage(String from, String to, String message)
  {
    try
    {
      // The port is fixed at 25, and setSMTPHost must be called before this.
      sock = new Socket(smtpHost, 25); 
    }
    catch( IOException e )
    {
      errMsg = "Failed to create socket";
      return( false );
    }
    System.out.println("Connected to " + smtpHost);

    // From here on the connection is closed on every way out, success or failure.
    try
    {
      try
      {
        is = sock.getInputStream ();
        os = sock.getOutputStream();
      }
      catch( IOException e )
      {
        errMsg = "Failed to fetch socket streams";
        return( false );
      }

      if( ! readResponse() )
      {
        errMsg = "Failed to read opening line from " + smtpHost;
        return( false );
      }
      System.out.println("line = <" + sresponse +">");

      try
      { 
        // The local host's canonical name is used. An UnknownHostException is an IOException, so
        // it lands in the catch below.
        String helo = "HELO " + 
                      InetAddress.getLocalHost().getCanonicalHostName()+ "\r\n";
        System.out.println(helo);
        os.write( helo.getBytes() );
      }
      catch( IOException e )
      {
        errMsg = "Failed to write opening HELO" + eol + e.getMessage();
        return( false );
      }

      if( ! readResponse() )
      {
        errMsg = "Failed to read response to HELO";
        return( false );
      }

      // Only the first character is checked, so a reply such as "250 ok" passes.
      if( sresponse.charAt(0) != '2' )
      {
        errMsg = "HELO response not 2xx; was \"" + sresponse + "\"";
        return( false );
      }

      try
      {
        os.write( ("MAIL from: " + noCRLF(from) + "\r\n").getBytes() );
      }
      catch( IOException e )
      {
        errMsg = "While connected to mail server, \"MAIL from\" command failed"
                       + eol + e.getMessage();
        return( false );
      }

      if( ! readResponse() )
      {
        errMsg = "Failed to read response to \"MAIL from\"" + eol + exceptionMessage;
        return( false );
      }

      if( sresponse.charAt(0) != '2' )
      {
        errMsg = "MAIL from response not 2xx; was \"" + sresponse + "\"";
        return( false );
      }

      try
      {
        os.write( ("RCPT To: " + noCRLF(to) + "\r\n").getBytes() );
      }
      catch( IOException e )
      {
        errMsg = "While connected to mail server, \"MAIL from\" command failed"
            + eol + exceptionMessage;
            return( false );
      }

      if( ! readResponse() )
      {
        errMsg = "Failed to read response to \"RCPT To:\"" + eol 
                       + exceptionMessage;
        return( false );
      }

      if( sresponse.charAt(0) != '2' )
      {
        errMsg = "RCPT To response not 2xx; was \"" + sresponse + "\"";
        return( false );
      }

      try
      {
        os.write( "DATA\r\n".getBytes() );
      }
      catch( IOException e )
      {
        errMsg = "While connected to mail server, \"DATA\" command failed" + eol
                       + exceptionMessage;
        return( false );
      }

      if( ! readResponse() )
      {
        errMsg = "Failed to read response to \"RCPT To:\"" + eol + exceptionMessage;
        return( false );
      }

      // A server usually answers DATA with 354, so a 3xx reply is accepted here as well as 2xx.
      if( sresponse.charAt(0) != '2' && sresponse.charAt(0) != '3' )
      {
        errMsg = "DATA response not 2xx or 3xx; was \"" + sresponse + "\"";
        return( false );
      }

      try
      {
        // A line of the message that starts with a dot gets a second one, which the server takes
        // off again, so that no line of it holding only "." ends the data early.
        os.write( ((message.startsWith(".") ? "." : "")
                   + message.replace("\r\n.", "\r\n..")).getBytes() );
        // CRLF, dot, CRLF ends the data. A message that already ends in CRLF gets one extra empty
        // line before the dot.
        os.write( "\r\n.\r\n".getBytes());
      }
      catch( IOException e )
      {
        errMsg = "While connected to mail server, sending message failed" + eol
                       + exceptionMessage;
        return( false );
      }

      if( ! readResponse() )
      {
        errMsg = "Failed to read response to sending message" + eol + exceptionMessage;
        return( false );
      }

      if( sresponse.charAt(0) != '2' )
      {
        errMsg = "DATA response not 2xx or 3xx; was \"" + sresponse + "\"";
        return( false );
      }

      try
      {
        os.write( "quit\r\n".getBytes() );
      }
      catch( IOException e )
      {
        errMsg = "While connected to mail server, quitting failed" + eol
                       + exceptionMessage;
        return( false );
      }

      // The reply to quit only has to arrive; its code is not checked.
      if( ! readResponse() )
      {
        errMsg = "Failed to read response to quit message" + eol + exceptionMessage;
        return( false );
      }

      errMsg = "Message sent";
      return( true );
    }
    finally
    {
      try
      {
        sock.close();
      }
      catch( IOException e )
      {
      }
    }
  }

  private boolean readResponse()
  {
    // Reads chunks until the collected text holds a line break, so one call returns at least one
    // full reply line.
    sresponse = "";

    do
    {
      try
      {
        length = is.read(response);
      }
      catch( IOException e )
      {
        exceptionMessage = e.getMessage();
        return( false );
      }

      // A negative count means the server closed the connection.
      if( length < 0 )
      {
        exceptionMessage = "Connection closed";
        return( false );
      }

      // The bytes are decoded with the platform's default charset.
      sresponse   = sresponse + new String(response, 0, length);
    }
    while(sresponse.indexOf('\n') < 0);
    return( true );
  }
}
