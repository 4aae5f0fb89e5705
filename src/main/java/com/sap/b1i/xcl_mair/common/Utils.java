package com.sap.b1i.xcl_mair.common;

import com.sap.b1i.utilities.ExpandEntities;

import jakarta.mail.internet.MailDateFormat;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class Utils {

	public static boolean isEmptyString(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * whether a header line continues the one before it
	 */
	public static boolean isFoldedLine(String line) {
		return line.startsWith(" ") || line.startsWith("\t");
	}

	/**
	 * the address of "Name <a@example.org>"
	 */
	public static String retrieveMailAddress(String s) {
		int start = s.lastIndexOf('<');
		int end = s.lastIndexOf('>');
		if (start >= 0 && end > start) {
			return s.substring(start + 1, end).trim();
		}
		return s.trim();
	}

	/**
	 * the addresses of a comma-separated list of receivers, joined with the delimiter
	 */
	public static String refineMailReceivers(String s) {
		String[] receivers = s.split(",");
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < receivers.length; i++) {
			if (i > 0) {
				res.append(Constants.delimiter);
			}
			res.append(retrieveMailAddress(receivers[i]));
		}
		return res.toString();
	}

	/**
	 * the filename= value of a Content-Disposition, quotes removed; null when there is none
	 */
	public static String getFilenameFromDisposition(String s) {
		int index = s.indexOf("filename=");
		if (index < 0) {
			return null;
		}
		String filename = s.substring(index + "filename=".length());
		if (filename.indexOf(';') >= 0) {
			filename = filename.substring(0, filename.indexOf(';'));
		}
		return filename.trim().replace("\"", "");
	}

	/**
	 * the From, To, Subject, Date and Message-ID elements of a list entry
	 */
	public static String getMandatoryProperties(TreeMap header) throws UnsupportedEncodingException {
		String[] names = { Constants.From, Constants.To, Constants.Subject, Constants.Date,
				Constants.MessageId4POP3 };
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			String value = (String) header.get(names[i]);
			res.append("<").append(names[i]).append(">");
			if (!isEmptyString(value)) {
				if (Constants.From.equals(names[i])) {
					value = retrieveMailAddress(value);
				} else if (Constants.To.equals(names[i])) {
					value = refineMailReceivers(value);
				}
				res.append(ExpandEntities.expandEntities(value));
			}
			res.append("</").append(names[i]).append(">");
		}
		return res.toString();
	}

	/**
	 * the filter of the attachments' file names for an attachment mode; null for all
	 */
	public static Filter getAttachmentFilter(String attachMode) throws MairAdapterException {
		if (Constants.ATTACHMENT_FALSE.equalsIgnoreCase(attachMode)) {
			// only a blank name passes, which is no attachment
			return new HeaderFilter(Constants.Attachment, Constants.HS, "false");
		} else if (Constants.ATTACHMENT_SPECIFIC.equalsIgnoreCase(attachMode)) {
			return new HeaderFilter(Constants.Attachment, Constants.RX, "(?i).*\\.xml");
		}
		return null;
	}

	/**
	 * an attachment's content for the reply: xml and text decoded, other types kept as they came
	 */
	public static String decode(String content, String encoding, String charset, String plType)
			throws DecodingException {
		if (isXMLRelevant(plType) || "txt".equalsIgnoreCase(plType)) {
			return DecodeUtils.decode(content, encoding, charset);
		}
		return content;
	}

	public static boolean isXMLRelevant(String plType) {
		return "xml".equalsIgnoreCase(plType);
	}

	/**
	 * the content without its leading xml declaration
	 */
	public static String removeXMLTag(String content) {
		String res = content.trim();
		if (res.startsWith("<?xml")) {
			res = res.substring(res.indexOf("?>") + 2);
		}
		return res;
	}

	/**
	 * an Importance value as an Integer: low < normal < high; null for anything else
	 */
	public static Integer import2integer(Comparable value) {
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		if ("low".equalsIgnoreCase(s)) {
			return Integer.valueOf(0);
		} else if ("normal".equalsIgnoreCase(s)) {
			return Integer.valueOf(1);
		} else if ("high".equalsIgnoreCase(s)) {
			return Integer.valueOf(2);
		} else if (s.matches("\\d+")) {
			return Integer.valueOf(s);
		}
		return null;
	}

	/**
	 * a Date filter's value: a day is its start, or its end for LE and GT
	 */
	public static Date parse2Date(String value, String op) throws MairAdapterException {
		try {
			if (value.length() <= 10) {
				Date day = new SimpleDateFormat("yyyy-MM-dd").parse(value);
				if (Constants.LE.equalsIgnoreCase(op) || Constants.GT.equalsIgnoreCase(op)) {
					return new Date(day.getTime() + 24 * 3600 * 1000L - 1);
				}
				return day;
			}
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value);
		} catch (java.text.ParseException e) {
			throw new MairAdapterException(0, "Wrong date:" + value);
		}
	}

	/**
	 * a mail's Date header; null when it can't be read
	 */
	public static Date parseFullString2Date(String s) {
		try {
			return new MailDateFormat().parse(s);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/**
	 * an RX value with the wildcards * and ? as a regular expression
	 */
	public static String shiftPatternMetaChars(String value) {
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '*') {
				res.append(".*");
			} else if (c == '?') {
				res.append('.');
			} else {
				if ("\\^$.|+()[]{}".indexOf(c) >= 0) {
					res.append('\\');
				}
				res.append(c);
			}
		}
		return res.toString();
	}

	/**
	 * the error as one element of the reply
	 */
	public static String wrapGeneralException(Throwable th) {
		return "<Exception class=\"" + th.getClass().getName() + "\">"
				+ ExpandEntities.expandEntities(th.getMessage()) + "</Exception>";
	}
}
