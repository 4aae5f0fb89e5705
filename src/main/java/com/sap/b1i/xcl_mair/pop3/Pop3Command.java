package com.sap.b1i.xcl_mair.pop3;

import com.sap.b1i.xcl_mair.common.MailContentReader;
import com.sap.b1i.xcl_mair.common.MairAdapterException;

import java.io.Reader;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * This class implements Pop3 commands as a separate interface.
 */
public class Pop3Command extends Pop3Connection
{
	
	/**
	 * A refused USER or PASS returns false rather than throwing, and the state stays unchanged.
	 * When already in transaction state it returns true without sending anything.
	 */
	public boolean login(String username, String password) throws MairAdapterException
	{
		// check if the state is valid
		if(getPop3State() == Pop3Constants.STATE_TRANSACTION) // already logged in
		{
			return true;
		}
		
		// send username
		if(sendCommand(Pop3Constants.USER, username) != Pop3Constants.OK_CODE)
		{
			return false;
		}
		
		// send password
		if(sendCommand(Pop3Constants.PASS, password) != Pop3Constants.OK_CODE)
		{
			return false;
		}
		
		// OK, set pop3 state to TRANS
		setPop3State(Pop3Constants.STATE_TRANSACTION);
		
		// bye
		return true;
	}
	
	/**
	 * DELE only marks the message; the server removes it at QUIT. Returns false when not logged in
	 * or on -ERR.
	 */
	public boolean delMail(long messageNumber) throws MairAdapterException{
		// check if the state is valid
		if(getPop3State() == Pop3Constants.STATE_TRANSACTION) // logged in
		{
			// send DELE num
			return sendCommand(Pop3Constants.DELE, Long.toString(messageNumber)) == Pop3Constants.OK_CODE;
		}
		else
			return false;
	}
	
	public boolean reset() throws MairAdapterException {
		// check if the state is valid
		if(getPop3State() == Pop3Constants.STATE_TRANSACTION) // logged in
		{
			// send RSET
			return sendCommand(Pop3Constants.RSET) == Pop3Constants.OK_CODE;
		}
		else
			return false;
	}
	
	public Pop3ReplyInfo getStatus() throws MairAdapterException {
		// check if the state is valid
		if(getPop3State() != Pop3Constants.STATE_TRANSACTION)
		{
			return null;
		}
		
		// send STAT command
		if(sendCommand(Pop3Constants.STAT)!=Pop3Constants.OK_CODE)
		{
			return null;
		}
		
		// parse and return the status

		return parseStatus(getLastReplyLine().substring(Pop3Constants.OK.length()));
	}
	
	public Pop3ReplyInfo  listMessage(int messageId) throws MairAdapterException{

		// check if the state is valid
		if(getPop3State() != Pop3Constants.STATE_TRANSACTION) // not logged in
		{
			return null;
		}
		
		// send LIST command
		if(sendCommand(Pop3Constants.LIST, Integer.toString(messageId))!=Pop3Constants.OK_CODE)
		{
			return null;
		}
		
		// parse and return them
		
		return parseStatus(getLastReplyLine().substring(Pop3Constants.OK.length()));
	}
	
	/**
	 * Returns null when not logged in or on -ERR.
	 */
	public Pop3ReplyInfo[] listMessages() throws MairAdapterException {
		// check if the state is valid
		if(getPop3State() != Pop3Constants.STATE_TRANSACTION) // not logged in
		{
			return null;
		}
		
		// send LIST command
		if(sendCommand(Pop3Constants.LIST)!=Pop3Constants.OK_CODE)
		{
			return null;
		}
		
		getAdditionalReply();
		
		// The stored lines include the status line and the final dot, so "+OK", "1 120", "2 200",
		// "." gives a count of 2. A negative count is clamped to 0.
		int count = getReplyLines().size()-2;
		if (count <0) count = 0;
		Pop3ReplyInfo[] messages = new Pop3ReplyInfo[count];

		Enumeration en = getReplyLines().elements();
		// Skips the "+OK" status line.
		en.nextElement();
					
		for(int line = 0; line < messages.length; ++line)
		{
			// A line that does not parse leaves a null entry.
			messages[line] = parseStatus((String)en.nextElement());
		}
		
		return messages;
	}	
	
	public Pop3ReplyInfo  listUniqueIdentifier(int messageId) throws MairAdapterException{

		// check if the state is valid
		if(getPop3State() != Pop3Constants.STATE_TRANSACTION) // not logged in
		{
			return null;
		}
		
		// send UIDL command
		if(sendCommand(Pop3Constants.UIDL, Integer.toString(messageId))!=Pop3Constants.OK_CODE)
		{
			return null;
		}
		
		// parse and return them
		
		return parseUID(getLastReplyLine().substring(Pop3Constants.OK.length()));
	}
	
	public Pop3ReplyInfo[] listUniqueIdentifiers() throws MairAdapterException {
		// check if the state is valid
		if(getPop3State() != Pop3Constants.STATE_TRANSACTION) // not logged in
		{
			return null;
		}
		
		// send UIDL command
		if(sendCommand(Pop3Constants.UIDL)!=Pop3Constants.OK_CODE)
		{
			return null;
		}
		
		// parse
			getAdditionalReply();
			
			// The same count rule applies as for LIST: the status line and the final dot are
			// excluded.
			Pop3ReplyInfo[] messages = new Pop3ReplyInfo[getReplyLines().size()-2];
		
			Enumeration en = getReplyLines().elements();
			en.nextElement();
						
			for(int line = 0; line < messages.length; ++line)
			{
				messages[line] = parseUID((String)en.nextElement());
			}
		
			
		return messages;
	}	
		
	/**
	 * Returns null when not logged in or on -ERR. On success the message lines are still unread,
	 * and the caller must drain them (getAdditionalReply) before sending another command.
	 */
	public Reader retrieveMessage(long msgN) throws MairAdapterException {
		// check if the state is valid
		if(getPop3State() != Pop3Constants.STATE_TRANSACTION) // not logged in
		{
			return null;
		}
		
		String msgnStr = Long.toString(msgN);
		
		// send RETR command
		if(sendCommand(Pop3Constants.RETR, msgnStr)!=Pop3Constants.OK_CODE)
		{
			return null;
		}
		
		return new MailContentReader(getReader());
	}
	
	/**
	 * numLines 0 asks for the header only. A negative value returns null without sending anything.
	 */
	public Reader retrieveMessageTop(long msgN, int numLines) throws MairAdapterException {
		// check if the state is valid
		if((numLines < 0) || (getPop3State() != Pop3Constants.STATE_TRANSACTION)) // not logged in
		{
			return null;
		}
		
		String msgnStr = Long.toString(msgN);
		
		// send TOP command
		if(sendCommand(Pop3Constants.TOP,msgnStr+" "+Integer.toString(numLines))!=Pop3Constants.OK_CODE)
		{
			return null;
		}
	
		return new  MailContentReader(getReader());
	}
	
	/**
	 * QUIT is sent in any state. The state becomes disconnected only on +OK; after an -ERR in
	 * transaction state it stays in update.
	 */
	public boolean logout() throws MairAdapterException {
		
		// check state
		if(getPop3State() == Pop3Constants.STATE_TRANSACTION)
		{
			setPop3State(Pop3Constants.STATE_UPDATE);
		}
		
		// send command
		if(sendCommand(Pop3Constants.QUIT)==Pop3Constants.OK_CODE)
		{
			setPop3State(Pop3Constants.STATE_DISCONNECTED);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean noop() throws MairAdapterException {
		if(getPop3State() == Pop3Constants.STATE_TRANSACTION)
		{
			return sendCommand(Pop3Constants.NOOP)==Pop3Constants.OK_CODE;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Expects "number size". Returns null on a missing token or on a value that is not a number or
	 * is outside the int range.
	 */
	private Pop3ReplyInfo parseStatus(String line){
		StringTokenizer tokenizer = new StringTokenizer(line);
			
		if(!tokenizer.hasMoreElements())
		{
			return null;
		}
		
		// now parse string
		int size = 0;	int num = 0;
		try {
				num = Integer.parseInt(tokenizer.nextToken());
				if(tokenizer.hasMoreElements()) 
				{
					size = Integer.parseInt(tokenizer.nextToken());
				}else{
					return null;
				}
				
		} catch(NumberFormatException e) {
				return null;
		}
		return new Pop3ReplyInfo(num,size);
	}
	
	/**
	 * Expects "number uid". The uid is kept as text.
	 */
	private Pop3ReplyInfo parseUID(String line){
		StringTokenizer tokenizer = new StringTokenizer(line);
			
		if(!tokenizer.hasMoreElements())
		{
			return null;
		}
		
		// now parse string
		String id="";	int num = 0;
		try {
				num = Integer.parseInt(tokenizer.nextToken());
				if(tokenizer.hasMoreElements()) 
				{
					id = tokenizer.nextToken();
				}else{
					return null;
				}
				
		} catch(NumberFormatException e) {
				return null;
		}
		return new Pop3ReplyInfo(num,id);
	}
	
	
}
