/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.utilities;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLProfiles {
	public DocumentBuilderFactory getDocumentBuilderFactory(boolean namespaceAware) throws UtilException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(namespaceAware);
		return dbf;
	}
}
