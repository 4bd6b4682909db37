/*
 * Common contract for turning a raw response string into a result; both the parser and its result
 * are Serializable.
 */
package ru.pelraro.games.parser;

import java.io.Serializable;

import org.json.JSONException;

import ru.pelraro.games.exception.ServiceException;

public interface Parser<T extends Serializable> extends Serializable {
    T parse(String response) throws JSONException, ServiceException;
}
