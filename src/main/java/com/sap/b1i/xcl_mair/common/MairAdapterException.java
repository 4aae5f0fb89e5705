/*
 * Adapter-specific Xcellerator exception that supplies a message provider named for the mail
 * adapter, and whose constructors forward their arguments unchanged to XcelleratorException.
 */
package com.sap.b1i.xcl_mair.common;

import com.sap.b1i.utilities.ExeMessageProvider;
import com.sap.b1i.xcellerator.XcelleratorException;

/**
 * This class is used to handle exceptions while retrieving data from Mail.
 */

public class MairAdapterException extends XcelleratorException {

	/**
	 * Static, so every instance shares one provider, which is built once when the class is loaded.
	 */
	private static ExeMessageProvider eMessages = new ExeMessageProvider(
			"com.sap.b1i.xcl_mair.MairAdapterException");

	public ExeMessageProvider getMessageProvider() {
		return eMessages;
	}

	public MairAdapterException(int errIndex) {
		super(errIndex);
	}

	public MairAdapterException(Throwable e) {
		super(e);
	}

	public MairAdapterException(int errIndex, String errTxt) {
		super(errIndex, errTxt);
	}
}
