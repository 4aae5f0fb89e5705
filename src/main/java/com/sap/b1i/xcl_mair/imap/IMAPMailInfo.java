/*
 * Holds one mail's headers as parallel name and value lists, in the order they were added and with
 * repeated names kept, plus the message size as a string. The getters look a header up by name,
 * ignoring case, and getHeaderXML writes every stored header, repeats included, as escaped Header
 * properties.
 */
package com.sap.b1i.xcl_mair.imap;

import com.sap.b1i.utilities.ExpandEntities;
import com.sap.b1i.xcl_mair.common.Utils;

import java.util.Vector;

/**
 * Description  : Headers and size of a Mail.
 */

public class IMAPMailInfo {

	/**
	 * Index i of names and values belongs to one header; setValue is the only method that adds to
	 * them, adding to both, so their lengths stay equal.
	 */
	private Vector names = new Vector();
	private Vector values = new Vector();
	private String msgSize = null;

	public void setValue(String key, String value) {
		names.add(key);
		values.add(value);
	}

	/**
	 * the value of the first header of that name, in any case
	 */
	public String getValue(String key) {
		// Linear scan, so with two To headers only the first one added is returned; null when none
		// matches.
		for (int i = 0; i < names.size(); i++) {
			if (key.equalsIgnoreCase((String) names.get(i))) {
				return (String) values.get(i);
			}
		}
		return null;
	}

	public String getFrom() {
		return getValue(IMAPConstants.N_FROM);
	}

	public String getTo() {
		return getValue(IMAPConstants.N_TO);
	}

	public String getSubject() {
		return getValue(IMAPConstants.N_SUBJECT);
	}

	public String getDate() {
		return getValue(IMAPConstants.N_DATE);
	}

	public String getMessageId() {
		return getValue(IMAPConstants.N_MESSAGEID);
	}

	public String getMsgSize() {
		return msgSize;
	}

	public void setMsgSize(String msgSize) {
		this.msgSize = msgSize;
	}

	/**
	 * the Header element of a Retr reply, as the POP3 client makes it
	 */
	public String getHeaderXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(IMAPConstants.HEADER);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			String value = (String) values.get(i);
			if (IMAPConstants.N_FROM.equalsIgnoreCase(name)) {
				value = Utils.retrieveMailAddress(value);
			} else if (IMAPConstants.N_TO.equalsIgnoreCase(name)) {
				value = Utils.refineMailReceivers(value);
			}
			buffer.append(IMAPConstants.PROPERTY);
			buffer.append(IMAPConstants.NAME + ExpandEntities.expandEntities(name) + IMAPConstants.NAME_END);
			buffer.append(IMAPConstants.VALUE + ExpandEntities.expandEntities(value) + IMAPConstants.VALUE_END);
			buffer.append(IMAPConstants.PROPERTY_END);
		}
		buffer.append(IMAPConstants.HEADER_END);
		return buffer.toString();
	}
}
