/*
 * Turns a list of IMAP results into an XML fragment. Each IMAPMailInfo becomes a mailEntry element
 * with a msg-size attribute and From, To, Subject, Date and Message-ID children, and each IMAPMail
 * adds its own outbound XML.
 */
package com.sap.b1i.xcl_mair.imap;

import com.sap.b1i.utilities.ExpandEntities;
import com.sap.b1i.xcl_mair.common.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

public class IMAPOutboundPacker {
	private String MAILENTRY = "<mailEntry>";
	private String MAILENTRY_END = "</mailEntry>";
	private String FROM = "<From>";
	private String FROM_END = "</From>";
	private String TO = "<To>";
	private String TO_END = "</To>";
	private String SUBJECT = "<Subject>";
	private String SUBJECT_END = "</Subject>";
	private String DATE = "<Date>";
	private String DATE_END = "</Date>";
	private String MESSAGEID = "<Message-ID>";
	private String MESSAGEID_END = "</Message-ID>";
	private String TAILTAG = "</Envelope>";

	/**
	 * A null or empty list gives an empty string; otherwise the item results are joined in list
	 * order with no root element.
	 */
	public String pack(List list) throws UnsupportedEncodingException {
		if (list == null || list.isEmpty())
			return "";

		Iterator it = list.iterator();
		StringBuffer buffer = new StringBuffer();

		while (it.hasNext()) {
			buffer.append(packObject(it.next()));
		}

		return buffer.toString();
	}

	public String packObject(Object o) throws UnsupportedEncodingException {
		if (o instanceof IMAPMailInfo) {
			return getListString((IMAPMailInfo) o);
		}

		if (o instanceof IMAPMail) {
			IMAPMail mail = (IMAPMail) o;			
			return mail.getXMLOutband();
		}

		// Objects of any other type produce null.
		return null;
	}

	private String getListString(IMAPMailInfo o) {
		if (o != null) {
			StringBuffer buffer = new StringBuffer();
			// The closing '>' is cut off so the attribute can be added, e.g. size 2048 gives
			// <mailEntry msg-size="2048">.
			buffer.append(MAILENTRY.substring(0, MAILENTRY.length() - 1))
					.append(" msg-size=\"" + o.getMsgSize() + "\">");
			buffer.append(getNodeString(FROM, o.getFrom(), FROM_END));
			buffer.append(getNodeString(TO, o.getTo(), TO_END));
			buffer.append(getNodeString(SUBJECT, o.getSubject(), SUBJECT_END));
			buffer.append(getNodeString(DATE, o.getDate(), DATE_END));
			buffer.append(getNodeString(MESSAGEID, o.getMessageId(),
					MESSAGEID_END));
			buffer.append(MAILENTRY_END);

			return buffer.toString();
		} else
			return null;
	}

	private String getNodeString(String header, String data, String tail) {

		// Empty data still emits the element, e.g. <To></To>, so each entry keeps all five
		// children.
		if (Utils.isEmptyString(data)) {
			return header + tail;
		}

		String tmp = data;
		// The tag picks the field: From is reduced by retrieveMailAddress, To by
		// refineMailReceivers, and then every value has its entities expanded.
		if (FROM.equals(header)) {
			tmp = Utils.retrieveMailAddress(data);
		} else if (TO.equals(header)) {
			tmp = Utils.refineMailReceivers(data);
		}
		tmp = ExpandEntities.expandEntities(tmp);
		return header + tmp + tail;
	}
}
