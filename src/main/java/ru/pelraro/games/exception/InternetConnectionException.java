/*
 * Carries only a message, which is passed through to RuntimeException.
 */
package ru.pelraro.games.exception;

/**
 * Thrown when the device has no usable network. It is unchecked, so commands that do not declare it
 * still pass it on to CommandExecutor.
 */
public class InternetConnectionException extends RuntimeException {

    public InternetConnectionException(String msg) {
        super(msg);
    }
}
