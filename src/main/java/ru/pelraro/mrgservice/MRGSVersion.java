/*
 * Library and protocol version strings that addToSendingBuffer sends with every request.
 */
package ru.pelraro.mrgservice;

public class MRGSVersion {
	public static final String FRAMEWORK_VERSION 		= "3.4.3";
	public static final String FRAMEWORK_BUILD 			= "6311";
	public static final String PROTOCOL_VERSION 		= "1.0";
}
