package com.sap.b1i.xcl_mair.common;

/**
 * This class is used to handle exceptions while parsing xml to java.
 */
public class ParseException extends Exception {
	public ParseException(String msg) {
		super(msg);
	}
}
