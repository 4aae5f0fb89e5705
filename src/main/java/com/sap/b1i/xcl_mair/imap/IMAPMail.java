/*
 * Holds one mail's info, text body and optional attachment list, and serializes them into a single
 * XML message string through getXMLOutband.
 */
package com.sap.b1i.xcl_mair.imap;

import com.sap.b1i.utilities.ExpandEntities;
import com.sap.b1i.xcl_mair.common.AttachmentInfo;

import java.util.List;

/**
 * Description  : Wrapper of a Mail.
 */

public class IMAPMail {
	
	private IMAPMailInfo mi = null;
	private String text = null;
	/**
	 * Every element must be an AttachmentInfo, because getXMLOutband casts each one; null means
	 * the mail has no attachments.
	 */
	private List attachments = null;

	public IMAPMail(IMAPMailInfo mi, String text, List attachments) {
		this.attachments = attachments;
		this.mi = mi;
		this.text = text;
	}

	public IMAPMail(IMAPMailInfo mi, String text) {
		// Attachments start as null, so getXMLOutband writes no attachment elements for such a
		// mail.
		this(mi, text, null);
	}

	public List getAttachments() {
		return attachments;
	}

	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}

	public void setMailInfo(IMAPMailInfo mi) {
		this.mi = mi;
	}

	public void setText(String text) {
		this.text = text;
	}

	public IMAPMailInfo getMailInfo() {
		return mi;
	}

	public String getText() {
		return text;
	}

	/**
	 * Writes, in this order: the opening message tag, the entity-expanded message id, the header
	 * XML, the entity-expanded text, each attachment's XML, then the closing tag; mi must be set.
	 */
	public String getXMLOutband() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(IMAPConstants.MAILMESSAGE);
		buffer.append(IMAPConstants.MESSAGEID
				+ ExpandEntities.expandEntities(mi.getMessageId())
				+ IMAPConstants.MESSAGEID_END);
		// The header XML is inserted as given, without entity expansion.
		buffer.append(mi.getHeaderXML());
		buffer.append(IMAPConstants.TEXTBODY
				+ ExpandEntities.expandEntities(text) + IMAPConstants.TEXTBODY_END);
		if (attachments != null) {
			for (int i = 0; i < attachments.size(); i++) {
				buffer.append(((AttachmentInfo) attachments.get(i)).toXML());
			}
		}
		buffer.append(IMAPConstants.MAILMESSAGE_END);
		return buffer.toString();
	}
};
