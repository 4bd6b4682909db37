package ru.pelraro.games.exception;

/**
 * A checked failure in moving data to or from the server, reported by CommandExecutor as
 * TRANSPORT_ERROR.
 */
public class TransportException extends Exception {
}
