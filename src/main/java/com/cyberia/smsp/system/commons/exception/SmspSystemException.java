package com.cyberia.smsp.system.commons.exception;

/**
 * The checked exception of the SMS platform's service layer.
 */
public class SmspSystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public SmspSystemException(String message) {
        super(message);
    }

    /**
     * Returns the exception as it is when it already is one, else wraps it with the message.
     *
     * @param e       the exception caught
     * @param message the message of a new exception
     * @return a SmspSystemException
     */
    public static SmspSystemException getException(Exception e, String message) {
        if (e instanceof SmspSystemException) {
            return (SmspSystemException) e;
        }
        SmspSystemException exception = new SmspSystemException(message);
        exception.initCause(e);
        return exception;
    }
}
