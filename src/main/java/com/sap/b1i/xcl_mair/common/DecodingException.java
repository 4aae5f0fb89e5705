/*
 * IOException subtype raised when data cannot be decoded, carrying only a message.
 */
package com.sap.b1i.xcl_mair.common;

import java.io.IOException;

public class DecodingException extends IOException {

	public DecodingException(String msg) {
		super(msg);
	}
}
