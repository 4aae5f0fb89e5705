/*
 * Holds one mail attachment's payload type, content type, file name and content as mutable
 * strings, and renders them as one XML element named by Constants.Attachment.
 */
package com.sap.b1i.xcl_mair.common;

import com.sap.b1i.utilities.ExpandEntities;

public class AttachmentInfo {

	private String plType;
	private String contentType;
	private String filename;
	private String content;
	
	
	public AttachmentInfo(String plType, String contentType, String filename,
			String content) {
		super();
		this.plType = plType;
		this.contentType = contentType;
		this.filename = filename;
		this.content = content;
	}

	public String getPlType() {
		return plType;
	}

	public void setPlType(String plType) {
		this.plType = plType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The three attribute values are always entity-expanded. The body is entity-expanded only when
	 * Utils.isXMLRelevant rejects the payload type. Otherwise it goes through Utils.removeXMLTag
	 * and is not escaped here.
	 */
	public String toXML() {
		StringBuffer res = new StringBuffer();
		res.append("<").append(Constants.Attachment).append(" ");
            // Attributes 
    		res.append("pltype=\"").append(ExpandEntities.expandEntities(getPlType())).append("\" ");
    		res.append("contenttype=\"").append(ExpandEntities.expandEntities(getContentType())).append("\" ");
    		res.append("filename=\"").append(ExpandEntities.expandEntities(getFilename())).append("\">");
		if (Utils.isXMLRelevant(getPlType())) {
			res.append(Utils.removeXMLTag(content));
		} else {
			res.append(ExpandEntities.expandEntities(content));
		}
		res.append("</").append(Constants.Attachment).append(">");
		return res.toString();
	}
	
}
