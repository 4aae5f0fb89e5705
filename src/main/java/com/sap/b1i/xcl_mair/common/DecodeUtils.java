package com.sap.b1i.xcl_mair.common;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Decodes mail texts as read from the socket, one char a byte.
 */
public class DecodeUtils {

	/**
	 * decodes the RFC 2047 encoded words of a header value
	 */
	public static String decodeText(String s) throws UnsupportedEncodingException {
		return MimeUtility.decodeText(s);
	}

	/**
	 * decodes a text from its transfer encoding, then from its charset
	 */
	public static String decode(String text, String encoding, String charset) throws DecodingException {
		try {
			charset = charset.split(";")[0].replace("\"", "").trim(); // the charset's name alone
			byte[] bytes = MimeUtility.decode(
					new ByteArrayInputStream(text.getBytes("ISO-8859-1")), encoding).readAllBytes();
			return new String(bytes, MimeUtility.javaCharset(charset));
		} catch (MessagingException e) {
			throw new DecodingException(e.getMessage());
		} catch (IOException e) {
			throw new DecodingException(e.getMessage());
		}
	}
}
