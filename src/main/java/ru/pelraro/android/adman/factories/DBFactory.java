/*
 * Declares a factory class that has no fields or methods.
 */
package ru.pelraro.android.adman.factories;

public class DBFactory {

}
