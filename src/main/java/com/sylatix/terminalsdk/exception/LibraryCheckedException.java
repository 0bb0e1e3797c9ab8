package com.sylatix.terminalsdk.exception;

/**
 * Checked library error; the message is the code's name.
 */
public class LibraryCheckedException extends Exception {

    public LibraryCheckedException(ExceptionCode code) {
        super(code.name());
    }
}
