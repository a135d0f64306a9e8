package com.valdarel.JVote;

/** Exception class used to report parsing errors */

public class ParseException extends RuntimeException {
    public ParseException() {
        super();
    }
    /**
     * Unchecked, so parse errors need no throws clause.
     */
    public ParseException(String s) {
        super(s);
    }
}
