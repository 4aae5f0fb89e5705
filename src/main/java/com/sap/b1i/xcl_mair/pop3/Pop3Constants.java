package com.sap.b1i.xcl_mair.pop3;

/**
 * This interface describes keywords for Pop3 commands and valid states for a
 * Pop3Connection.
 */
public interface Pop3Constants {
	/** Command keywords. */
	/** The 'USER' command. */
	public final static String USER = "USER";
	/** The 'PASS' command. */
	public final static String PASS = "PASS";
	/** The 'QUIT' command. */
	public final static String QUIT = "QUIT";
	/** The 'STAT' command. */
	public final static String STAT = "STAT";
	/** The 'LIST' command. */
	public final static String LIST = "LIST";
	/** The 'RETR' command. */
	public final static String RETR = "RETR";
	/** The 'DELE' command. */
	public final static String DELE = "DELE";
	/** The 'NOOP' command. */
	public final static String NOOP = "NOOP";
	/** The 'RSET' command. */
	public final static String RSET = "RSET";
	/** The 'APOP' command. */
	public final static String APOP = "APOP";
	/** The 'TOP' command. */	
	public final static String TOP = "TOP";
	/** The 'UIDL' command.*/
	public final static String UIDL = "UIDL";
	
	/** State definitions. */
	/** State variable constant describing a disconnected state. */
	public final static int STATE_DISCONNECTED = -1;
	/** State variable constant describing the authorization state. */
	public final static int STATE_AUTHORIZATION = 0;
	/** State variable constant describing the transaction state. */
	public final static int STATE_TRANSACTION = 1;
	/** State variable constant describing the update state. */
	public final static int STATE_UPDATE = 2;
	
	/** The default character encoding for POP3. */
	public final static String DEFAULT_ENCODING = "ISO-8859-1";
	
	/** The reply code describing an 'OK' answer. */
	public final static int OK_CODE = 0;
	/** The reply code describing an 'ERROR' answer. */
	public final static int ERROR_CODE = 1;
	/** The'OK' String starting a POP3 answer. */
	public final static String OK = "+OK";
	/** The 'ERROR' String starting a POP3 answer. */
	public final static String ERROR = "-ERR";
	
	/** The default port (=110). */
	public static final int DEFAULT_PORT = 110;
	
	public static final String EOL ="\r\n";
}
