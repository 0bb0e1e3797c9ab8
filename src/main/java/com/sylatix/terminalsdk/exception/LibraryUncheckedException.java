package com.sylatix.terminalsdk.exception;

/**
 * Unchecked library error; the message is the code's name.
 */
public class LibraryUncheckedException extends RuntimeException {

    public LibraryUncheckedException(ExceptionCode code) {
        super(code.name());
    }
}
