/*
 * String constants for inbound account setting keys, protocol names and command names, plus the
 * opening Envelope tag with its namespace and schema location for outbound XML.
 */
package com.sap.b1i.xcl_mair.common;

public interface MairConstants {

	// Inbound account
	public static final String AD_HOST = "Host";
	public static final String AD_PORT = "Port";
	public static final String AD_USER = "User";
	public static final String AD_PSWD = "Password";
	public static final String AD_PROT = "Protocol";

	// Protocol
	public static final String PROT_POP3 = "POP3";
	public static final String PROT_IMAP = "IMAP";

	// Command
	public static final String CMD_LIST = "List";
	/**
	 * InboundPayloadParser compares command names against the same literal strings, not these
	 * constants, so both must change together.
	 */
	public static final String CMD_RETR = "Retr";
	public static final String CMD_DELE = "Dele";
	

	// Pre-defined
	public static final String MAIR_OUTBOUND_XML_ROOT = "<Envelope xmlns=\"urn:com.sap.b1i.adapter:mair\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:com.sap.b1i.adapter:mair ..\\..\\com.sap.b1i.system.xc\\xsd\\MAIR_O.xsd\">";
}
