/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.xcellerator;

import com.sap.b1i.utilities.ExeMessageProvider;

/** Its message is the text given, else the message provider's text for its index. */
public class XcelleratorException extends Exception {
	private int errIndex;
	private String errTxt;

	public XcelleratorException(int errIndex) {
		this.errIndex = errIndex;
	}

	public XcelleratorException(Throwable cause) {
		super(cause);
	}

	public XcelleratorException(int errIndex, String errTxt) {
		this.errIndex = errIndex;
		this.errTxt = errTxt;
	}

	public ExeMessageProvider getMessageProvider() {
		return null;
	}

	public String getMessage() {
		if (errTxt == null && getCause() == null && getMessageProvider() != null) {
			return getMessageProvider().getText(errIndex);
		}
		return errTxt == null ? super.getMessage() : errTxt;
	}
}
