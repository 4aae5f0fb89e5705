/*
 * Owns the socket to the IMAP server, optionally wrapped in TLS, and sends one command line at a
 * time, reading the reply before returning. Every reply line is fed into a single
 * IMAPResponseParser, whose result decides whether more lines must be read. The parser also keeps
 * those lines for callers that use getParser afterwards. open, close and setStatus change status
 * between disconnected, connected and authorized, and replyCode holds the outcome of the latest
 * command.
 */
package com.sap.b1i.xcl_mair.imap;

import com.sap.b1i.utilities.PackageLogger;
import com.sap.b1i.xcl_mair.common.MairAdapterException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Description  : Wrapper of IMAP connection.
 */

public class IMAPConnection {

	private static Logger logger = PackageLogger.getLogger("com.sap.b1i.xcl_mair", "MairAdapterMsgs");
	
	private Socket sc = null;

	private InputStream input = null;

	private OutputStream output = null;

	private BufferedReader reader = null;

	private BufferedWriter writer = null;

	private int status = IMAPConstants.STATE_DISCONNECTED;

	/**
	 * Starts at -1, the same value as ERROR_CODE, so a reply code read before any command counts
	 * as an error.
	 */
	private int replyCode = IMAPConstants.STATE_DISCONNECTED;

	private final String ASCII = "US-ASCII";
	
	/**
	 * One parser is shared by all commands; getReplyLine clears it at the first line of each
	 * reply.
	 */
	private IMAPResponseParser parser = null;

	public IMAPConnection() {
		parser = new IMAPResponseParser();
	}

	public void open(String host, int port, boolean useSSL) throws MairAdapterException {

		try {
			// The plain socket connects first; with SSL it is wrapped in a TLS socket over the
			// same connection, and autoClose true makes closing the wrapper close the plain socket
			// as well.
			sc = new Socket(host, port);
			if (useSSL) {
				SSLSocketFactory ssf = (SSLSocketFactory) SSLSocketFactory
						.getDefault();
				SSLSocket sslSocket = (SSLSocket) ssf.createSocket(sc, host, port, true);
				SSLParameters sslParams = sslSocket.getSSLParameters();
				sslParams.setEndpointIdentificationAlgorithm("HTTPS"); // the certificate must name the host
				sslSocket.setSSLParameters(sslParams);
				sc = sslSocket;
			}
			input = sc.getInputStream();
			output = sc.getOutputStream();
			reader = new BufferedReader(new InputStreamReader(input, ASCII));
			writer = new BufferedWriter(new OutputStreamWriter(output, ASCII));
			// Reads and discards the server greeting so that the next read starts with the first
			// command's reply.
			readLineInBuffer();
		} catch (UnknownHostException e) {
			throw new MairAdapterException(e);
		} catch (IOException e) {
			throw new MairAdapterException(e);
		}
		// The status becomes connected only after the streams are set up and the greeting has been
		// read; any earlier IOException leaves it disconnected.
		status = IMAPConstants.STATE_CONNECTED;
	}

	public void open(String host, boolean useSSL) throws MairAdapterException {

		open(host, IMAPConstants.IMAPPORT, useSSL);
	}

	public int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}

	public void close() throws MairAdapterException {

		try {
			// If any of these closes throws, the status is not reset to disconnected.
			input.close();
			output.close();
			sc.close();
			sc = null;
			input = null;
			output = null;
			status = IMAPConstants.STATE_DISCONNECTED;
		} catch (Exception e) {
			throw new MairAdapterException(e);
		}
	}

	public boolean isConnected() {
		// Checks the socket itself, unlike the status-based isConnected in IMAPCommand.
		return (sc != null) && !sc.isClosed();
	}

	/**
	 * Reads raw bytes up to CR, casting each byte to a char, and requires LF directly after it;
	 * the bytes of "A1 OK done" plus CRLF give "A1 OK done". Returns null only when the stream
	 * ends before the first byte. A stream ending inside a line, or a CR not followed by LF,
	 * throws IOException.
	 */
	private String readLineInBuffer() throws IOException {

		StringBuffer lineBuffer = new StringBuffer();
		int read = input.read();
		if (read == -1) {
			return null;
		}
		while (read != '\r' && read != -1) {
			lineBuffer.append((char) read);
			read = input.read();
		}
		read = input.read();
		if (read == '\n') {
			return lineBuffer.toString();
		} else {
			throw new IOException();
		}
	}

	public void writeToStream(String command, String params) 
		throws MairAdapterException, IOException {

		try
		{
			output.write(command.getBytes(ASCII));
			output.write(32);
			if (params != null && params.length() > 0)
			{
				output.write(params.getBytes(ASCII));
			}
			output.flush();
			
		}
		catch (IOException ex)
		{
			throw new MairAdapterException(ex);
		}	
	}

	/**
	 * Adds the arguments after a space when they are non-null, ends the line with CRLF, flushes,
	 * and then blocks while reading the reply, so each call is a full round trip.
	 */
	public void sendCommand(String command, String args) throws MairAdapterException {

		StringBuffer commandBuffer = new StringBuffer();
		commandBuffer.append(command);
		if (args != null) {
			commandBuffer.append(' ');
			commandBuffer.append(args);
		}
		commandBuffer.append(IMAPConstants.EOL);
		try 
		{
			writer.write(commandBuffer.toString());
			writer.flush();
			getReplyLine();
		} 
		catch (IOException ex)
		{
			throw new MairAdapterException(ex);
		}
	}

	public void sendCommand(String tag, String command, String args)
		throws MairAdapterException
	{
		// The current tag is given to the parser before the line is sent, so it is already set
		// when the reply is parsed; tag t with SELECT and INBOX sends "t SELECT INBOX".
		parser.setCurrentTag(tag);
		StringBuffer buffer = new StringBuffer();
		buffer.append(tag);
		buffer.append(' ');
		buffer.append(command);
		sendCommand(buffer.toString(), args);
	}

	public void getReplyLine() throws IOException, MairAdapterException {

		String line = readLineInBuffer();
		if (line == null) 
		{
			throw new EOFException("Connection closed without indication.");
		}
		// Clearing here means the parser holds only the lines of the latest command's reply.
		parser.clear();
		parser.addLine(line);
		String result = parser.parse(line);
		// OK sets success, and BAD or any unknown result sets error, with unknown results logged.
		// A "*" result means more lines follow, and getAdditionalReply reads them.
		if (IMAPConstants.OK.equals(result)) 
		{
			replyCode = IMAPConstants.OK_CODE;
		} 
		else if (IMAPConstants.BAD.equals(result)) 
		{
			replyCode = IMAPConstants.ERROR_CODE;
		} 
		else if (IMAPConstants.CONTINUATION.equals(result)) 
		{
			getAdditionalReply();
		}
		else
		{
			replyCode = IMAPConstants.ERROR_CODE;
			logger.log(Level.WARNING, line);
		}
	}

	/**
	 * Keeps reading lines while the parser returns "*", then sets OK_CODE only when the final
	 * result is OK. If the stream ends at once, the previous reply code is left unchanged.
	 */
	public void getAdditionalReply() throws MairAdapterException {

		try {
			String line = readLineInBuffer();
			if (line == null) {
				return;
			}
			parser.addLine(line);
			String result = parser.parse(line);
			while ((line != null) && IMAPConstants.CONTINUATION.equals(result)) {
				line = readLineInBuffer();
				parser.addLine(line);
				result = parser.parse(line);
			}

			if (IMAPConstants.OK.equals(result)) 
			{
				replyCode = IMAPConstants.OK_CODE;
			} 
			else
			{
				replyCode = IMAPConstants.ERROR_CODE;
			}
		} catch (IOException e) {
			throw new MairAdapterException(e);
		}

	}

	public int getReplyCode() {
		return replyCode;
	}

	public IMAPResponseParser getParser() {
		return parser;
	}
};
