/*
 * Shared string constants for the mail adapter. They cover instance setting keys, protocol and
 * command names, the reply envelope tags, request and filter element names, mail header field
 * prefixes, comparison operator codes and parsing markers.
 */
package com.sap.b1i.xcl_mair.common;

public class Constants {
	/************************************************************
	 * 1. Constant Variables
	 ************************************************************/
	public static final String AD_HOST = "Host";
	public static final String AD_PORT = "Port";
	public static final String AD_USER = "User";
	public static final String AD_PSWD = "Password";
	public static final String AD_PROT = "Protocol";
	public static final String AD_USESSL = "UseSSL";
	
	public static final String PROT_POP3 = "POP3";
	public static final String PROT_IMAP = "IMAP";
	
	public static final String CMD_LIST = "List";
	public static final String CMD_RETR = "Retr";
	public static final String CMD_DELE = "Dele";

	/**
	 * Each reply that call writes is wrapped between these two tags, error replies included. No
	 * reply is written when the request asks for exceptions to be thrown.
	 */
	public static final String MAIR_OUTBOUND_XML_ROOT = "<Envelope>";
	public static final String MAIR_OUTBOUND_XML_ROOT_CLOSE = "</Envelope>";

	/**
	 * Criteria names that HeaderFilter compares case-insensitively. Date, Importance and From each
	 * select a conversion of the header value before comparison, and Attachment enables splitting
	 * on the delimiter.
	 */
	public static final String Date = "Date";
	public static final String From = "From";
	public static final String To = "To";
	public static final String Subject = "Subject";
	public static final String Importance = "Importance";
	public static final String Attachment = "Attachment"; // Xml 以及 Profil 的节点名称
	public static final String Content = "Content";
	public static final String Criteria = "Criteria";
	public static final String Filter = "Filter";
	public static final String Operate = "Operate";

	public static final String Type = "Type";
	public static final String Value = "Value";
	public static final String SenderFilter = "SenderFilter";

	public static final String ThrowException = "throwException";



	/************************************************************
	 * 2. Mail header fields
	 ************************************************************/

	public static final String MessageId4POP3 = "Message-ID";
	public static final String ContentDisposition = "Content-Disposition";
	/**
	 * Unlike MessageId4POP3 and ContentDisposition, these header names carry their trailing colon.
	 * Charset and Boundary carry their equals sign.
	 */
	public static final String ContentType = "Content-Type:";
	public static final String FromField = "From:";
	public static final String ContentTransferEncoding = "Content-Transfer-Encoding:";
	public static final String Charset = "charset=";
	public static final String Boundary = "boundary=";
	public static final String Encoding_B64 = "base64";


	// operators
	public static final String EQ = "EQ";
	/**
	 * Operator codes passed to OperatorFactory. HeaderFilter turns a Date EQ with a value of at
	 * most ten characters into a GE plus LE pair.
	 */
	public static final String GT = "GT";
	public static final String LT = "LT";
	public static final String GE = "GE";
	public static final String LE = "LE";
	public static final String HS = "HS";
	public static final String RX = "RX"; // reg Expression
	
    
	/**
	 * Separates several attachment names in one header value. HeaderFilter splits on it and
	 * accepts the message if any single name passes.
	 */
	public static final String delimiter = ";";
	public static final String end4fetch = ")";
	public static final String end4pop3 = ".";
	
	
	public static final String ATTACHMENT_TRUE = "true";
	public static final String ATTACHMENT_FALSE = "false";
	public static final String ATTACHMENT_SPECIFIC = "specific";



}
