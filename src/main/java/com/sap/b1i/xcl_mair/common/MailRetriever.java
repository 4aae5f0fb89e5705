/*
 * Contract for a mail client. MailRetrieverFactory calls afterCreate with the connection
 * parameters right after creating an instance, and the remaining methods log in, check, run or
 * submit requests.
 */
package com.sap.b1i.xcl_mair.common;

import java.io.UnsupportedEncodingException;

public interface MailRetriever {
	public void afterCreate(ConnectParams conParams) throws MairAdapterException;
	public void mustDestroy() throws MairAdapterException;
	public boolean ping() throws MairAdapterException;
	public void login() throws MairAdapterException;
	public String perform(ComRequest request) throws Exception; 
	public void submit(ComRequest request) throws MairAdapterException,  UnsupportedEncodingException;
}
