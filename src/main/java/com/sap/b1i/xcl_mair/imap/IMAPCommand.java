/*
 * Turns mailbox operations into tagged IMAP command lines sent through one IMAPConnection, taking
 * a fresh tag from TagFactory for every command. After each send, results are read from the
 * connection's shared parser, and the next command's reply replaces its content. Each result must
 * therefore be taken from the parser before another command is sent. Messages are addressed by
 * sequence number: searchAll selects INBOX and returns the numbers, list fetches info for each
 * one, and a lookup by Message-ID treats position i in that list as sequence number i+1. Deletion
 * flags messages as deleted and then expunges them.
 */
package com.sap.b1i.xcl_mair.imap;

import com.sap.b1i.xcl_mair.common.DeleRequest;
import com.sap.b1i.xcl_mair.common.MairAdapterException;
import com.sap.b1i.xcl_mair.common.RetrRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Description  : Wrapper of IMAP  commands.
 */

public class IMAPCommand {

	private TagFactory tagFactory = null;

	private IMAPConnection connection = null;

	/**
	 * True only after a successful login has set the authorized state; logout moves the state back
	 * to connected.
	 */
	public boolean isLogin() {
		if (connection.getStatus() == IMAPConstants.STATE_AUTHORIZATION) {
			return true;
		}
		return false;
	}

	public IMAPCommand() {
		tagFactory = new TagFactory();
		connection = new IMAPConnection();
	}

	public boolean noop() throws MairAdapterException {
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.NOOP, null);
		return (connection.getReplyCode() == IMAPConstants.OK_CODE);
	}

	public boolean login(String user, String passwd)
			throws MairAdapterException {

		// User and password go out as two quoted strings separated by a space, so user bob with
		// password a b sends LOGIN "bob" "a b".
		StringBuffer args = new StringBuffer();
		args.append(quote(user));
		args.append(' ');
		args.append(quote(passwd));
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.LOGIN, args
				.toString());
		int result = connection.getReplyCode();
		if (result == IMAPConstants.OK_CODE) {
			// The state changes only on an OK reply, and isLogin then reports it.
			connection.setStatus(IMAPConstants.STATE_AUTHORIZATION);
		}
		return (result == IMAPConstants.OK_CODE);
	}

	/**
	 * an IMAP quoted string, so that a space or a quote is read as part of the value
	 */
	private static String quote(String s) {
		// Backslashes are doubled before quotes are escaped, so the backslash added in front of a
		// quote is not doubled again; the three characters a\" become "a\\\"".
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public void open(String host, int port, boolean useSSL) throws MairAdapterException {
		connection.open(host, port, useSSL);
	}

	public void open(String host, boolean useSSL) throws MairAdapterException {
		connection.open(host, IMAPConstants.IMAPPORT, useSSL);
	}

	public void close() throws MairAdapterException {
		connection.close();
	}

	public boolean isConnected() {
		// Reads the recorded status rather than the socket, so it stays true until close resets
		// the status to disconnected.
		return (connection != null ? (connection.getStatus() != IMAPConstants.STATE_DISCONNECTED) : false);
	}

	public boolean logout() throws MairAdapterException {
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.LOGOUT, null);
		if (connection.getReplyCode() == IMAPConstants.OK_CODE) {
			// After an OK to LOGOUT only the status changes; the socket stays open until close.
			connection.setStatus(IMAPConstants.STATE_CONNECTED);
			return true;
		} else {
			return false;
		}
	}

	// ======================================
	// emails related command.
	// ======================================
	public void delMail(RetrRequest request) throws MairAdapterException, UnsupportedEncodingException {

		RetrRequest.msgIDEntry entry;
		Collection cl = request.getMsgIDs();
		// An absent or empty ID collection returns before any command is sent, which skips the
		// SEARCH and per-message FETCH work done by list.
		if ((cl == null) || cl.isEmpty()) {
			return;
		}
		// list sends two FETCH commands for every message in INBOX, so this cost grows with the
		// size of the mailbox.
		List list = list();
		String sequence;
		Iterator it = cl.iterator();
		String msgId;
		boolean found = false;
		while (it.hasNext()) {
			entry = (RetrRequest.msgIDEntry) it.next();
			if (((msgId = entry.getMsgID()) == null) || (msgId.length() == 0)) {
				continue;
			}
			boolean remove = entry.isRemove();
			if (remove) {
				sequence = getMsgSequenceById(list, msgId);
				if (sequence == null) {
					continue;
				}
				found = true;
				setRemoveFlag(sequence);
			}
		}
		// EXPUNGE is sent once, and only when at least one message was flagged, so all flagged
		// messages are removed together.
		if (found) {
			expunge();
		}
	}

	public void delMail(DeleRequest request) throws MairAdapterException, UnsupportedEncodingException {

		Collection msgIdList = request.getMsgIDs();
		if (msgIdList == null) 
		{
			return;
		}
		if ((msgIdList == null) || msgIdList.isEmpty()) 
		{
			return;
		}

		List list = list();
		// With no messages in the mailbox nothing can match, so no STORE or EXPUNGE is sent.
		if (list == null || list.isEmpty()) 
		{
			return;
		}
		String sequence, msgId = null;
		boolean found = false;
		for (Iterator it = msgIdList.iterator(); it.hasNext();) 
		{
			msgId = (String) it.next();
			// Each ID is compared untrimmed and must equal a listed Message-ID exactly.
			sequence = getMsgSequenceById(list, msgId);
			if (sequence == null) 
			{
				continue;
			}
			found = true;
			setRemoveFlag(sequence);
		}
		if (found) 
		{
			expunge();
		}
	}

	/**
	 * Sequence 3 gives STORE 3 +FLAGS.SILENT (\Deleted); the message remains in the mailbox until
	 * EXPUNGE runs.
	 */
	private void setRemoveFlag(String sequence) throws MairAdapterException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(sequence);
		buffer.append(' ');
		buffer.append(IMAPConstants.FLAGS);
		buffer.append(' ');
		buffer.append(IMAPConstants.DELFLAG);
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.STORE, buffer
				.toString());
	}

	/**
	 * Returns the 1-based position of the first info whose Message-ID equals msgId, used as the
	 * sequence number; for IDs [x, y, z] and msgId y the result is "2". Returns null for an empty
	 * list, an empty ID or no match.
	 */
	private String getMsgSequenceById(List list, String msgId) {

		if ((list == null) || list.isEmpty()) {
			return null;
		}
		if ((msgId == null) || (msgId.length() == 0)) {
			return null;
		}
		IMAPMailInfo mi;
		for (int i = 0; i < list.size(); i++) {
			mi = (IMAPMailInfo) list.get(i);
			if (msgId.equals(mi.getMessageId())) {
				return Integer.toString(i + 1);
			}
		}
		return null;
	}

	/**
	 * Returns null when the request names no IDs. Otherwise it returns one mail per ID that is
	 * found, skipping empty IDs and IDs with no match.
	 */
	public List getMails(RetrRequest request) throws Exception {

		RetrRequest.msgIDEntry entry;
		Collection cl = request.getMsgIDs();
		if ((cl == null) || cl.isEmpty()) {
			return null;
		}
		List list = list();
		Iterator it = cl.iterator();
		String msgId;
		List result = new ArrayList();
		while (it.hasNext()) {
			entry = (RetrRequest.msgIDEntry) it.next();
			if (((msgId = entry.getMsgID()) == null) || (msgId.length() == 0)) {
				continue;
			}
			IMAPMail mail = getMail(list, msgId, entry.getAttachMode(), false);

			if (mail != null) {
				result.add(mail);
			}
		}
		return result;
	}

	private IMAPMail getMail(List list, String msgId, String attachMode,
			boolean remove) throws Exception {

		if ((list == null) || list.isEmpty()) {
			return null;
		}
		if ((msgId == null) || (msgId.length() == 0)) {
			return null;
		}
		IMAPMailInfo mi;
		for (int i = 0; i < list.size(); i++) {
			mi = (IMAPMailInfo) list.get(i);
			// Here the requested ID is trimmed before the comparison, unlike the lookup in
			// getMsgSequenceById.
			if (msgId.trim().equals(mi.getMessageId())) {
				return getMail(mi, Integer.toString(i + 1), attachMode);
			}
		}
		return null;
	}

	/**
	 * Fetches flags and the message text for the sequence number, then has the parser build the
	 * mail from that reply together with the info fetched earlier.
	 */
	private IMAPMail getMail(IMAPMailInfo mi, String sequenceNo, String attachMode)
			throws Exception {
			
		StringBuffer buffer = new StringBuffer();
		buffer.append(sequenceNo);
		buffer.append(' ');
		buffer.append(IMAPConstants.TEXTFLAGS);
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.FETCH, buffer
				.toString());
		return connection.getParser().getIMAPMail(mi, attachMode);
	}

	/**
	 * Fetches BODY[1] and returns the text the parser extracts from the reply.
	 */
	private String getMailText(String sequenceNo) throws Exception {
		StringBuffer buffer = new StringBuffer();
		buffer.append(sequenceNo);
		buffer.append(' ');
		buffer.append(IMAPConstants.PLAINTEXT);
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.FETCH, buffer
				.toString());
		return connection.getParser().getMailText();
	}

	/**
	 * Sends a separate FETCH for the size and returns it as text taken from the parser.
	 */
	private String getMsgSize(String sequenceNo) throws MairAdapterException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(sequenceNo);
		buffer.append(' ');
		buffer.append(IMAPConstants.MSGSIZE);
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.FETCH, buffer
				.toString());
		return connection.getParser().getMailSize();
	}

	public boolean select(String boxName)
			throws MairAdapterException {

		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.SELECT,
				boxName);
		return (connection.getReplyCode() == IMAPConstants.OK_CODE);
	}

	/**
	 * Removes the messages flagged as deleted from the selected mailbox; the reply code is not
	 * checked.
	 */
	void expunge() throws MairAdapterException {

		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.EXPUNGE, null);
	}

	private IMAPMailInfo getMailInfo(String sequenceNo)
			throws MairAdapterException, UnsupportedEncodingException {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(sequenceNo);
		buffer.append(' ');
		buffer.append(IMAPConstants.INFOFLAGS);
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.FETCH, buffer
				.toString());

		// The info is taken from the parser before getMsgSize runs, because that call sends
		// another command whose reply replaces the parser's content.
		IMAPMailInfo mailInfo = connection.getParser().getMailInfo();
		mailInfo.setMsgSize(getMsgSize(sequenceNo));
		return mailInfo;
	}

	/**
	 * Builds one message's header map with up to four FETCH commands, each read from the parser
	 * before the next is sent. The steps are the header, the size under Mail-Size, attachment data
	 * when filenameRetrieved is set, and the first body part under Content when contentRetrieved
	 * is set.
	 */
	TreeMap getMailHeader(String sequenceNo, boolean filenameRetrieved,
			boolean contentRetrieved) throws Exception {

		StringBuffer buffer = new StringBuffer();
		buffer.append(sequenceNo);
		buffer.append(' ');
		buffer.append(IMAPConstants.INFOFLAGS);
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.FETCH, buffer
				.toString());
		TreeMap header = connection.getParser().getHeaderInfo();

		header.put(IMAPConstants.MailSize, getMsgSize(sequenceNo));

		if (filenameRetrieved) {
			buffer = new StringBuffer();
			buffer.append(sequenceNo);
			buffer.append(' ');
			buffer.append(IMAPConstants.TEXTFLAGS);
			connection.sendCommand(tagFactory.nextTag(), IMAPConstants.FETCH,
					buffer.toString());
			connection.getParser().getAttachmentInfo(header);
		}

		if (contentRetrieved) {
			header.put("Content", getMailText(sequenceNo));
		}

		return header;
	}

	List searchAll() throws MairAdapterException {

		// INBOX is selected before every search, so the returned sequence numbers refer to INBOX.
		select(IMAPConstants.DEFBOXNAME);
		connection.sendCommand(tagFactory.nextTag(), IMAPConstants.SEARCH,
				IMAPConstants.ALL);
		return connection.getParser().getSearchSequence();
	}

	public List list() throws MairAdapterException, UnsupportedEncodingException {
		List sequence = searchAll();
		List result = new ArrayList();

		// Infos are collected in the order SEARCH returned the sequence numbers, and a null info
		// is left out.
		for (Iterator it = sequence.iterator(); it.hasNext();) {
			IMAPMailInfo mInfo = getMailInfo((String) it.next());
			if (mInfo != null) {
				result.add(mInfo);
			}
		}
		return result;
	}
}
