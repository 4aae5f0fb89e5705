/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.xcellerator;

/** Holds one request: its only fragment, of type 0, the payload. */
public class SPLTAdapterInputStream {
	private String request;

	public SPLTAdapterInputStream(String request) {
		this.request = request;
	}

	public int getNextXMLFragment(StringBuffer fragment) throws XcelleratorException {
		fragment.append(request);
		return 0;
	}
}
