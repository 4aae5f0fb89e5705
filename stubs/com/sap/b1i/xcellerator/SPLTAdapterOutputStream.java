/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.xcellerator;

import java.io.IOException;
import java.io.OutputStream;

public class SPLTAdapterOutputStream {
	private OutputStream out;

	public SPLTAdapterOutputStream(OutputStream out) {
		this.out = out;
	}

	public void startXMLWrapperFragment(StringBuffer fragment) throws XcelleratorException {
		try {
			out.write(fragment.toString().getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			throw new XcelleratorException(e);
		}
	}
}
