/*
 * Adapts an IMAP mailbox to the MailRetriever calls by handing each one to a single IMAPCommand.
 * afterCreate creates and connects that IMAPCommand, so it must run before any other method; until
 * then cmd is null. login reconnects and authenticates on demand with the stored ConnectParams.
 * perform answers list and retrieve requests with XML text, and submit turns retrieve and delete
 * requests into deletions that flag messages and then expunge them.
 */
package com.sap.b1i.xcl_mair.imap;

import com.sap.b1i.xcl_mair.common.ComRequest;
import com.sap.b1i.xcl_mair.common.ConnectParams;
import com.sap.b1i.xcl_mair.common.DeleRequest;
import com.sap.b1i.xcl_mair.common.FilterManager;
import com.sap.b1i.xcl_mair.common.ListRequest;
import com.sap.b1i.xcl_mair.common.MailRetriever;
import com.sap.b1i.xcl_mair.common.MairAdapterException;
import com.sap.b1i.xcl_mair.common.RetrRequest;
import com.sap.b1i.xcl_mair.common.Utils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.TreeMap;

public class IMAPClient implements MailRetriever {

	private IMAPCommand cmd = null;
	private ConnectParams cons;

	public boolean ping() throws MairAdapterException {

		return cmd.noop();
	}

	public void afterCreate(ConnectParams conParams) throws MairAdapterException {

		cons = conParams;
		cmd = new IMAPCommand();
		cmd
				.open(cons.getHost(), cons.getPort(), cons
						.getUseSSL());
	}

	public void mustDestroy() throws MairAdapterException {

		// Logout and close run only while IMAPCommand reports a status other than disconnected,
		// and close resets that status.
		if (cmd.isConnected()) 
		{
			cmd.logout();
			cmd.close();
		}
	}

	public void login() throws MairAdapterException {

		if (!cmd.isConnected()) {
			cmd.open(cons.getHost(),
					cons.getPort(), cons.getUseSSL());
		}
		// A call made while already authorized sends no second LOGIN.
		if (!cmd.isLogin()) 
		{
			if (!cmd.login(cons.getUser(), cons.getPassword()))
			{
				// Error code 1 is raised when the server rejects the user and password.
				throw new MairAdapterException(1);
			}
		}
	}

	public String perform(ComRequest request) throws Exception {

		if (request instanceof ListRequest) {
			return getList(((ListRequest) request).getFm());
		} else if (request instanceof RetrRequest) {
			return getMails((RetrRequest) request);

		} else if (request instanceof DeleRequest) {
			// A delete request yields empty text here; the deletion itself happens through submit.
			return "";
		} else {
			throw new MairAdapterException(0, "Wrong Request:" + request);
		}
	}

	public void submit(ComRequest request) throws MairAdapterException, UnsupportedEncodingException {
		
		if (request instanceof RetrRequest) {
			// Only entries whose remove flag is set are deleted; other entries leave their
			// messages in the mailbox.
			cmd.delMail((RetrRequest) request);
		} else if (request instanceof DeleRequest) {
			cmd.delMail((DeleRequest) request);
		} else {
			throw new MairAdapterException(0, "Can not submit Request:" + request);
		}
	}

	public String getList(FilterManager fm) throws MairAdapterException, UnsupportedEncodingException {

		List list = cmd.searchAll();
		String listXml = "";
		TreeMap header;
		for (int i = 0; i < list.size(); i++) 
		{
			header = null;
			try 
			{
				// Any Throwable while fetching a message's header, or a null header, skips that
				// message, so one failing message does not end the listing.
				String seqNo = (String) list.get(i);
				header = cmd.getMailHeader(seqNo, fm.hasAttachFilter(),
						fm.hasContentFilter());
			} 
			catch (Throwable ex) {
			}
			if (header == null) {
				continue;
			}
			if (fm.filter(header)) {
				// A header whose Mail-Size is "1234" and that passes the filter yields <mailEntry
				// msg-size="1234"> followed by its mandatory properties and </mailEntry>.
				listXml += "<mailEntry msg-size=\"" + header.get(IMAPConstants.MailSize) + "\">";
				listXml += Utils.getMandatoryProperties(header) + "</mailEntry>";
			}
		}
		return listXml;
	}

	public String getMails(RetrRequest request) throws Exception {

		IMAPOutboundPacker packer = new IMAPOutboundPacker();
		return packer.pack(cmd.getMails(request));
	}
};
