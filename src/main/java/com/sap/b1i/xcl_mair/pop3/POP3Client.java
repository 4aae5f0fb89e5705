/*
 * Connects to a POP3 mailbox with stored connection parameters and serves list, retrieve and
 * delete requests, returning results as XML text. perform handles list and retrieve requests,
 * while submit turns retrieve and delete requests into deletions. Each mail is located by its
 * Message-ID: the given number is checked first, and otherwise every number from LIST is fetched
 * with TOP until a header matches. Header lines are unfolded and decoded into a case-insensitive
 * map for filtering, or into property elements for a full mail. All commands share one inherited
 * connection, so each multi-line reply must be read to its end before the next command is sent.
 */
package com.sap.b1i.xcl_mair.pop3;

import com.sap.b1i.utilities.ExpandEntities;
import com.sap.b1i.xcl_mair.common.ComRequest;
import com.sap.b1i.xcl_mair.common.ConnectParams;
import com.sap.b1i.xcl_mair.common.DecodeUtils;
import com.sap.b1i.xcl_mair.common.DeleRequest;
import com.sap.b1i.xcl_mair.common.Filter;
import com.sap.b1i.xcl_mair.common.FilterManager;
import com.sap.b1i.xcl_mair.common.ListRequest;
import com.sap.b1i.xcl_mair.common.MailRetriever;
import com.sap.b1i.xcl_mair.common.MairAdapterException;
import com.sap.b1i.xcl_mair.common.RetrRequest;
import com.sap.b1i.xcl_mair.common.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * POP3 Client to retrieve and remove mail from POP3 server
 */
public class POP3Client extends Pop3Command implements MailRetriever{

	/**
	 * Set by afterCreate; login reads host, port and credentials from it, so afterCreate must run
	 * before login, ping or any request.
	 */
	private ConnectParams cons;
	
	public void afterCreate(ConnectParams conParams) throws MairAdapterException
	{
		cons = conParams;
		open(cons.getHost(),cons.getPort(),cons.getUseSSL());
	}

	/**
	 * Sends QUIT before closing the socket; under POP3, messages marked by DELE are only removed
	 * once the session ends with QUIT.
	 */
	public void mustDestroy() throws MairAdapterException  
	{
		if (isConnected())
		{
			logout();
			close();
		}
	}
	/**
	 * login POP3 Server
	 */
	public void login() throws MairAdapterException
	{
		// Reopens the socket when it was closed, so login can follow mustDestroy; a failed USER or
		// PASS ends in MairAdapterException(1).
		if (!isConnected())
			open(cons.getHost(),cons.getPort(),cons.getUseSSL());
		
		if (!login(cons.getUser(),cons.getPassword())){
			throw new MairAdapterException(1);
		}
	}

	/**
	 * Turns raw header lines into property elements, applying the unfolding and Subject decoding
	 * of getHeaderMap, plus address handling for From and To.
	 */
	private String getProperties(String[] header) throws java.io.UnsupportedEncodingException
	{
		StringBuffer xml = new StringBuffer();
		for (int i=0; i< header.length; i++){
			// A separator index of zero or less skips lines without a name before the colon,
			// including the empty line and continuation lines already merged.
			int separatorIndex = header[i].indexOf(":");
			if ( separatorIndex > 0){
				String name = header[i].substring(0,separatorIndex), value=header[i].substring(separatorIndex+1);
				if (i< header.length-1){
					int next = i+1;
					for (next=i+1; next<header.length;next++)
					{
						if (Utils.isFoldedLine(header[next])){
						value += " " +header[next].trim();
						}else{
						break;	
						}
					}
					// Moves i to the last folded line so the outer loop resumes at the next
					// header; for "Subject: a", " b", "To: x" the value becomes "a b" and the next
					// pass reads "To: x".
					i = next-1;
				}
				
				if (value!=null) 
					value = value.trim();
				
				xml.append("<property>");
				// The name bytes are reinterpreted as UTF-8 because the connection reads the
				// stream as ISO-8859-1.
				xml.append("<name>" + ExpandEntities.expandEntities(new String(name.getBytes("ISO-8859-1"),"UTF-8")) +"</name>");
				if ("From".equalsIgnoreCase(name)) 
					value = Utils.retrieveMailAddress(value);
				else if ("To".equalsIgnoreCase(name)){
					value = Utils.refineMailReceivers(value);
				}
				else if ("Subject".equalsIgnoreCase(name)){
					// decode the subject
					value = DecodeUtils.decodeText(value);
				}
				
				value = ExpandEntities.expandEntities(value);
				xml.append("<value>" + value +"</value>");
				
				xml.append("</property>");
			}
		}
		
		return xml.toString();
	}
	
	
	/**
	 * Fetches only the header block with TOP n 0 and returns it keyed case-insensitively, so
	 * "Message-Id" and "Message-ID" find the same entry.
	 */
	private TreeMap getHeaderMap(long msgN) throws MairAdapterException, java.io.UnsupportedEncodingException
	{
		if (msgN == -1) return null;
		
		retrieveMessageTop(msgN,0);
		
		if (getReplyCode() == Pop3Constants.ERROR_CODE){
			return null;
		}else{
			// The multi-line reply must be drained up to the closing dot, or the next command
			// would read these lines as its own reply.
			getAdditionalReply();
		}
		
		String[] strs= getReplyStrings();
		TreeMap headerMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		for (int i=0; i< strs.length; i++){
			int separatorIndex = strs[i].indexOf(":");
			if ( separatorIndex > 0){
				
				String name = strs[i].substring(0,separatorIndex), value=strs[i].substring(separatorIndex+1);
				
				if (i< strs.length-1){
					int next = i+1;
					for (next=i+1; next<strs.length && Utils.isFoldedLine(strs[next]); next++)
					{
						value += " " + strs[next].trim();
					}
					i = next-1;
				}
				
				if (value!=null) 
					value = value.trim();
				
				
				if ("Subject".equalsIgnoreCase(name)){
					// decode the subject
					value = DecodeUtils.decodeText(value);
				}
				// For a repeated header name the later line replaces the earlier value.
				headerMap.put(name,value);
			}
		}	
			
		return headerMap;
	}
	
	/**
	 * Chooses TOP when no attachment or content filter is needed; otherwise it sends RETR and
	 * reads the whole message once for the headers, attachment names and body.
	 */
	private TreeMap getHeaderMap(long msgN, boolean filenameRetrieved,boolean contentRetrieved) throws Exception
	{
		if (msgN == -1) return null;
		
		if (!filenameRetrieved && !contentRetrieved)
			return getHeaderMap(msgN);
		
		// must retrieve total message
		retrieveMessage(msgN);
		
		if (getReplyCode() == Pop3Constants.ERROR_CODE){
			return null;
		}else{
			getAdditionalReply();
		}
		
		String[] strs= getReplyStrings();
		TreeMap headerMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		int i=0;
		// Stops at the first empty line, the end of the header block; i keeps that index so the
		// attachment scan starts in the body.
		for (i=0; i< strs.length && !Utils.isEmptyString(strs[i]); i++){
			int separatorIndex = strs[i].indexOf(":");
			if ( separatorIndex > 0){
				
				String name = strs[i].substring(0,separatorIndex), value=strs[i].substring(separatorIndex+1);
				
				if (i< strs.length-1){
					int next =i+1;
					for (next=i+1; next<strs.length && Utils.isFoldedLine(strs[next]); next++)
					{
						value += " " + strs[next].trim();
					}
					i=next-1;
				}
				
				if (value!=null) 
					value = value.trim();
				
				if ("Subject".equalsIgnoreCase(name)){
					// decode the subject
					value = DecodeUtils.decodeText(value);
				}
				headerMap.put(name,value);
			}
		}
		
		// get the filename of attachment from message
		if (filenameRetrieved){
			boolean first = true;
			StringBuffer attachments = new StringBuffer();
			for (; i< strs.length; i++){
				if (strs[i].startsWith("Content-Disposition"))
				{
					String value = strs[i];
					if (i< strs.length-1){
						int next;
						// Here only lines starting with a tab count as continuations, and they are
						// joined without a space.
						for (next=i+1; strs[next].startsWith("	"); next++)
						{
							value += strs[next].trim();
						}
						i = next-1;
					}
						
					// Skips the header name and its colon, leaving the disposition parameters.
					value = value.substring("Content-Disposition".length()+1);
					value = Utils.getFilenameFromDisposition(value);
					// When the filename is not on the disposition line itself, the following line
					// is tried.
					if ((value==null) && (i <strs.length-2))
						value=Utils.getFilenameFromDisposition(strs[i+1]);
					
					if (!Utils.isEmptyString(value))
					{
						if (first) {
							first =false;
							attachments.append(value);
						}
						else 
							attachments.append(";").append(value);
					}
					
				}
			}	
			
			// Put even when no names were found, joined with ";" as in "a.pdf;b.txt".
			headerMap.put("Attachment",DecodeUtils.decodeText(attachments.toString()));
		}
		
		if (contentRetrieved){
			Pop3ResponseParser parser = new Pop3ResponseParser(strs);
			String content = parser.parse(null,true);
			headerMap.put("Content", content);
		}
		
		return headerMap;
	}
	
	/**
	 * A LIST scan runs only when msgN yields no header or its Message-ID differs; the scan returns
	 * the first number whose Message-ID equals the trimmed msgId. When no scan runs or nothing
	 * matches, -1 is returned.
	 */
	private long determineMsgNumber(long msgN, String msgId) throws MairAdapterException, UnsupportedEncodingException{
	
		
		boolean mustCallList = false;
		TreeMap headerM = getHeaderMap(msgN);
		if (headerM!=null){
			String messageId = (String)headerM.get("Message-ID");
			if (!msgId.equals(messageId)) 
				mustCallList=true;	
		}else
			mustCallList=true;
		
		if (mustCallList){
			 Pop3ReplyInfo[] list = listMessages();
			 for (int i=0; i<list.length; i++){
			 	TreeMap headers = getHeaderMap(list[i].number);
			 	if (headers == null) continue;
			 	String sMsgId = (String)headers.get("Message-ID");
			 	if (msgId.trim().equals(sMsgId))
				{
			 		return list[i].number;
				}
			 }
		}	
		return -1;
	}
	
	/**
	 * retrieve mail with mail-id 
	 */
	public String getMail(long msgN,String msgId,String attachMode) throws Exception
	{
		// read message
		StringBuffer mailXml = new StringBuffer();
		
		// The Message-ID element is written even when the mail is not found, in which case the
		// result holds nothing else.
		mailXml.append("<mailMessage><Message-ID>"+ExpandEntities.expandEntities(msgId) +"</Message-ID>");
		long newN = determineMsgNumber(msgN, msgId);
		retrieveMessage(newN);
		
		if (newN>=0 && getReplyCode() != Pop3Constants.ERROR_CODE)
		{
			getAdditionalReply();
			String[] strs= getReplyStrings();
			
			// find header
			Vector header = new Vector(),content=new Vector();
			boolean seperator =false;
			for (int i=0; i<strs.length; i++)
			{
				// Everything before the first empty line, including the +OK status line, is the
				// header; the empty line and the rest go to content.
				if ((strs[i].equals(""))&&(!seperator)) 
					seperator =true;
					
				if (seperator){
					content.add(strs[i]);
				}else{
					header.add(strs[i]);
				}
			}
			
			mailXml.append("<Header>" 
						+ getProperties((String[])header.toArray(new String[0])) 
					+"</Header>");
		
			
			// attachMode selects the attachment filter the parser applies to the body parts.
			Filter f =Utils.getAttachmentFilter(attachMode);
			Pop3ResponseParser parser = new Pop3ResponseParser(strs);
			
			mailXml.append(parser.parse(f,false));
			mailXml.append("</mailMessage>");	
		
			return mailXml.toString();
		}
		mailXml.append("</mailMessage>");
		return mailXml.toString();
	
	}
	/**
	 * retrieve Mails 
	 */
	public String getMails(Collection msgIDs) throws Exception{
		
		// Expects every element to be a RetrRequest.msgIDEntry; any other type fails the cast.
		String mailXml ="";
		Iterator it = msgIDs.iterator();
		while (it.hasNext())
		{
			RetrRequest.msgIDEntry entry = (RetrRequest.msgIDEntry)it.next();
			mailXml +=getMail(entry.getMsgID(),entry.getAttachMode());
		}
		
		return mailXml;
	}
	/**
	 * del mail
	 */
	public void delMail(long msgN,String msgId) throws MairAdapterException{
		long newN = -1;
		try {
			newN = determineMsgNumber(msgN, msgId);
		} catch (UnsupportedEncodingException e) {
			throw new MairAdapterException(e);
		}
		
		// A negative number means the id was not found, so nothing is deleted; the DELE result is
		// not checked.
		if (newN>=0) 
			delMail(newN);
		
	} 
	
	/**
	 * delete Mails 
	 */
	public String delMails(Collection msgIDs) throws MairAdapterException{
		String mailXml ="";
		Iterator it = msgIDs.iterator();
		while (it.hasNext()){
			Object msgID = it.next();
			// Plain strings are always deleted, while entries are deleted only when marked for
			// removal; -1 forces a Message-ID scan for each.
			if(msgID instanceof RetrRequest.msgIDEntry)
			{
				RetrRequest.msgIDEntry entry = (RetrRequest.msgIDEntry) msgID;
				if (entry.isRemove())
					delMail(-1,entry.getMsgID());
			}else
				delMail(-1,(String)msgID);
		}
		return mailXml;
	}
	
							  
	public String getList(FilterManager fm) throws Exception
	{
		String listXml ="";
		Pop3ReplyInfo[] list = listMessages();
		for (int i=0; i<list.length; i++)
		{
			TreeMap header = getHeaderMap(list[i].number,fm.hasAttachFilter(),fm.hasContentFilter());
			
			if (header!=null && fm.filter(header)){
				listXml+= "<mailEntry msg-size=\""+list[i].size +"\">";
				
				// This TOP reply is read to its end so the connection is ready for the next
				// message's command.
				retrieveMessageTop(list[i].number,0);
				getAdditionalReply();
				getReplyStrings();
				
				String properties ="";
				try {
					properties = Utils.getMandatoryProperties(header);
				} catch (java.io.UnsupportedEncodingException e) {
					throw new MairAdapterException(e);
				}
				listXml+= properties+"</mailEntry>";
			}
		}
		return listXml;
	}
	
	public String getMail(String msgId,String attachMode) throws Exception
	{
		try {
			return getMail(0,msgId,attachMode);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new MairAdapterException(e);
		}
	}
	
	/**
	 * Logs in first, so a ping also checks the credentials before sending NOOP.
	 */
	public boolean ping() throws MairAdapterException
	{
		login();
		return noop();
	}
	
	public String perform(ComRequest request) throws Exception
	{
		if (request instanceof ListRequest) {
			return getList(((ListRequest)request).getFm());
		}else if(request instanceof RetrRequest)
		{
			return getMails(((RetrRequest)request).getMsgIDs());
		}else if(request instanceof DeleRequest)
		{
			// Deletion is not done here; it happens in submit.
			return "";
		}
		
		throw new MairAdapterException(0,"Wrong Request:"+request);
	}
	
	/**
	 * Retrieve requests are submitted after their mails were fetched, deleting only entries marked
	 * for removal.
	 */
	public void submit(ComRequest request) throws MairAdapterException{
			if (request instanceof RetrRequest){
				delMails(((RetrRequest)request).getMsgIDs());
			}
			else if (request instanceof DeleRequest){
				delMails(((DeleRequest)request).getMsgIDs());
			}else{
				throw new MairAdapterException(0,"Can not submit Request:"+request);
			}
	}
	
	/**
	 * Joins the lines, each followed by CRLF.
	 */
	private String dumpReplyContent(String[] content){
		StringBuffer res = new StringBuffer();
		for (int i=0; i<content.length; i++){
			res.append(content[i]).append(Pop3Constants.EOL);
		}
		return res.toString();
	}
}
