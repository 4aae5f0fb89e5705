/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.xcellerator;

import com.sap.b1i.dblayer.DBLayer;

public interface PassiveBiDirInteractionSPLT {
	void call(SPLTAdapterInputStream callPayload, SPLTAdapterOutputStream replyPayload,
			IPOStepURI currUri, DBLayer.DBConnection con, int sagaChunking) throws XcelleratorException;

	void afterCreate(AdapterProperties globalSettings, AdapterProperties instanceSettings,
			AdapterCallback callback, String baseDir) throws XcelleratorException;

	PingResult ping(AdapterProperties globalSettings, AdapterProperties instanceSettings,
			String baseDir) throws XcelleratorException;

	String adapterName();

	String getVersion();

	boolean isCompatibleTo(String version);

	boolean isUsable();

	void mustDestroy() throws XcelleratorException;

	void undo(Object undoInfo) throws XcelleratorException;

	void redo(Object redoInfo) throws XcelleratorException;
}
