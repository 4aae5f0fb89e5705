/*
 * Builds a mail client for a supported protocol by loading a class whose name is derived from that
 * protocol, then hands the client its connection parameters.
 */
package com.sap.b1i.xcl_mair.common;

public class MailRetrieverFactory {

	public static final MailRetriever createMailRetriever(String protocolType, ConnectParams conParams) throws MairAdapterException{
		// Only the POP3 and IMAP constants pass; protocolType must not be null, or equals throws
		// NullPointerException.
		if (!protocolType.equals(MairConstants.PROT_POP3)&&!protocolType.equals(MairConstants.PROT_IMAP)) {
			throw new MairAdapterException(0,"Wrong protocol:"+protocolType);
		}
		MailRetriever mr = null;
		try {
			// For protocol value P, the class loaded is com.sap.b1i.xcl_mair.<P
			// lower-cased>.<P>Client; a missing class, a failing constructor or a wrong type is
			// wrapped in MairAdapterException.
			mr = (MailRetriever) Class.forName("com.sap.b1i.xcl_mair."+protocolType.toLowerCase()
					+"."+protocolType+"Client").newInstance();
		} catch (Exception e) {
			throw new MairAdapterException(e);
		}
		mr.afterCreate(conParams);
		return mr;
	}
}
