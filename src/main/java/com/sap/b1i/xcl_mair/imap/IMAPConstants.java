/*
 * Constants shared by the IMAP classes: command words, fetch item lists sent after a sequence
 * number, reply status tokens, the default port, connection states, reply codes, and XML tag and
 * header-name strings.
 */
package com.sap.b1i.xcl_mair.imap;

/**
 * Description  : Default constants for IMAP.
 */
public class IMAPConstants {

	public static String NOOP = "NOOP";
	
	public static String STORE = "STORE";

	public static String LIST = "LIST";

	public static String CLOSE = "CLOSE";

	public static String LOGIN = "LOGIN";

	public static String LOGOUT = "LOGOUT";

	public static String FETCH = "FETCH";

	public static String SELECT = "SELECT";

	public static String EXPUNGE = "EXPUNGE";

	public static String SEARCH = "SEARCH";

	/**
	 * With +FLAGS.SILENT the flags are added without the server returning the updated flag list.
	 */
	public static String FLAGS = "+FLAGS.SILENT";

	/**
	 * The string sent is (\Deleted), the IMAP system flag that EXPUNGE acts on.
	 */
	public static String DELFLAG = "(\\Deleted)";

	/**
	 * Fetch item lists for flags together with the header, the body text, or the size in bytes.
	 */
	public static String INFOFLAGS = "(FLAGS RFC822.HEADER)";

	public static String TEXTFLAGS = "(FLAGS RFC822.TEXT)";

	public static String MSGSIZE = "(FLAGS RFC822.SIZE)";

	public static String DEFBOXNAME = "INBOX";

	public static String ALL = "ALL";

	public static String PLAINTEXT = "BODY[1]";

	public static String OK = "OK";

	public static String NO = "NO";

	public static String BAD = "BAD";

	public static String BYE = "BYE";

	/**
	 * Set to "*", the IMAP prefix of untagged lines; IMAPConnection keeps reading while the parser
	 * returns it.
	 */
	public static String CONTINUATION = "*";

	public static String ERROR = "ERROR";

	public static String UNTAGGED = "UNTAGGED";

	/**
	 * Used by the open overloads that take no port, whether or not SSL is requested.
	 */
	public static final int IMAPPORT = 143;

	/**
	 * Values of IMAPConnection.status: disconnected, connected after the greeting, and authorized
	 * after LOGIN.
	 */
	public static final int STATE_DISCONNECTED = -1;

	public static final int STATE_CONNECTED = 0;

	public static final int STATE_AUTHORIZATION = 1;

	public static final int ERROR_CODE = -1;

	public static final int OK_CODE = 1;

	public static final int CONTINUATION_CODE = 2;

	public static String EOL = "\r\n";
	
	// XML tags
	
	public static String MAILENTRY = "<mailEntry>";

	public static String MAILENTRY_END = "</mailEntry>";

	public static String FROM = "<From>";

	public static String FROM_END = "</From>";

	public static String TO = "<To>";

	public static String TO_END = "</To>";

	public static String SUBJECT = "<Subject>";

	public static String SUBJECT_END = "</Subject>";

	public static String DATE = "<Date>";

	public static String DATE_END = "</Date>";

	public static String MESSAGEID = "<Message-ID>";

	public static String MESSAGEID_END = "</Message-ID>";

	public static String TAILTAG = "</Envelope>";

	// Tag for outbound parser
	
	public static String MAILMESSAGE = "<mailMessage>";
	
	public static String MAILMESSAGE_END = "</mailMessage>";

	public static String TEXTBODY = "<TextBody>";
	
	public static String TEXTBODY_END = "</TextBody>";

	public static String XMLBODY = "<XmlBody>";

	public static String XMLBODY_END = "</XmlBody>";

	public static String HEADER = "<Header>";

	public static String HEADER_END = "</Header>";

	public static String PROPERTY = "<property>";

	public static String PROPERTY_END = "</property>";

	public static String NAME = "<name>";

	public static String NAME_END = "</name>";

	public static String VALUE = "<value>";

	public static String VALUE_END = "</value>";

	// Envelope item

	public static String N_FROM = "From";

	public static String N_TO = "To";

	public static String N_SUBJECT = "Subject";

	public static String N_DATE = "Date";

	public static String N_MESSAGEID = "Message-ID";

	// others
	
	public static String N_RETURNPATH = "Return-Path";

	public static String N_RECEIVED = "Received";

	public static String N_XPRIORITY = "X-Priority";

	public static String N_MIMEVERSION = "Mime-Version";

	public static String N_XMAILER = "X-Mailer";

	public static String N_CONTENTTYPE = "Content-Type";

	/**
	 * The key under which IMAPCommand stores the fetched size in a header map; IMAPClient writes
	 * it as the msg-size attribute.
	 */
	public static String MailSize = "Mail-Size";

};
