/*
 * Converts each bare line feed to a CRLF pair and copies existing CRLF pairs unchanged, so
 * "a\nb\r\n" becomes "a\r\nb\r\n".
 */
package com.valdarel.util;

public class CRLFString {
  public static String toString(String in) {
    String out = "";
    int cur = 0;
    int at;
    int start = cur;
    int end = in.length();
    while ( cur < end && ( at = in.indexOf( '\n', cur )) != -1){
      if ( at == 0 ){
	out += "\r\n";
      } else {
	if ( in.charAt( at - 1 ) != '\r' ){
	  out += in.substring( cur, at ) + "\r\n";
	} else {
	  // This slice already holds the preceding '\r', so copying through the '\n' keeps the pair
	  // whole.
	  out += in.substring( cur, at + 1 ) ;
	}
      }
      cur = at + 1;
    }
    out += in.substring( cur );
    return  out;
  }

}
