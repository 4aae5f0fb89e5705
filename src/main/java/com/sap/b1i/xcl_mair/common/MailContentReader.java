package com.sap.b1i.xcl_mair.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the lines of one message from the connection, up to the line ".".
 */
public class MailContentReader extends Reader {

	private BufferedReader reader;
	private String line = "";
	private boolean end = false;

	public MailContentReader(BufferedReader reader) {
		this.reader = reader;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		if (line.length() == 0) {
			// Once "." or the end of the stream is seen, every later read returns -1 without
			// touching the connection, so nothing after the message is consumed.
			String next = end ? null : reader.readLine();
			if (next == null || next.equals(Constants.end4pop3)) {
				end = true;
				return -1;
			}
			line = (next.startsWith(".") ? next.substring(1) : next) + "\r\n"; // a leading dot is doubled by the server
		}
		// A line longer than len is handed out over several calls; line keeps the rest.
		int n = Math.min(len, line.length());
		line.getChars(0, n, cbuf, off);
		line = line.substring(n);
		return n;
	}

	public void close() {
	}
}
