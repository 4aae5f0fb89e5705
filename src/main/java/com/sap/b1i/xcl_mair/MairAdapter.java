package com.sap.b1i.xcl_mair;

import com.sap.b1i.dblayer.DBLayer;
import com.sap.b1i.utilities.PackageLogger;
import com.sap.b1i.xcellerator.AdapterCallback;
import com.sap.b1i.xcellerator.AdapterProperties;
import com.sap.b1i.xcellerator.IPOStepURI;
import com.sap.b1i.xcellerator.PassiveBiDirInteractionSPLT;
import com.sap.b1i.xcellerator.PingResult;
import com.sap.b1i.xcellerator.SPLTAdapterInputStream;
import com.sap.b1i.xcellerator.SPLTAdapterOutputStream;
import com.sap.b1i.xcellerator.XcelleratorException;
import com.sap.b1i.xcl_mair.common.ComRequest;
import com.sap.b1i.xcl_mair.common.ConnectParams;
import com.sap.b1i.xcl_mair.common.Constants;
import com.sap.b1i.xcl_mair.common.DeleRequest;
import com.sap.b1i.xcl_mair.common.InboundPayloadParser;
import com.sap.b1i.xcl_mair.common.MailRetriever;
import com.sap.b1i.xcl_mair.common.MailRetrieverFactory;
import com.sap.b1i.xcl_mair.common.RetrRequest;
import com.sap.b1i.xcl_mair.common.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <P>
 * The {@code MairAdapter} is a Mail Adapter in the SAP Business Connector
 * (B1i), which is a client adapter. Targets are Mail servers.
 * 
 * MairAdapter implements the interface PassiveBiDirInteractionSPLT, which
 * processes a single interaction, executing a request submitted by a client
 * via B1i.
 */
public class MairAdapter implements PassiveBiDirInteractionSPLT {
	private static Logger logger = PackageLogger.getLogger(
			MairAdapter.class.getPackage().getName(), "MairAdapterMsgs");

	private AdapterCallback callback;

	private MailRetriever mailRetriever = null;

	/* constructor */
	public MairAdapter() {
	}

	/** 
	 * calls a B1i Post step.  
	 * The incoming stream is a Xcelerator-Serialization(SAGA) or the pure data.
	 * The reply is built in a StringBuffer and written to the output stream.
	 *
	 * @param callPayload the InputStream of the received message
	 * @param replyPayload the OutputStream of the message sent back 
	 * @param currUri B1i IPOStepURI for appropriate POStep. 
	 * @param con DBConnection to an SQL database - exists only if the 
	 * Xcelerator adapter was created with the FEATURE_DB flag.
	 * @param sagaChunking describes whether the data is serialized
	 * in chunks. chunk mode is on if greater than 0, off otherwise;
	 */
	@Override
	public void call(SPLTAdapterInputStream callPayload,
			SPLTAdapterOutputStream replyPayload, IPOStepURI currUri,
			DBLayer.DBConnection con, int sagaChunking) throws XcelleratorException {

		// The payload is read in full before anything else, so the input stream is used up even
		// when login or parsing fails later.
		byte[] inPayload = getCallPayload(callPayload, sagaChunking);
		// The flag is taken before the try block so that the catch block can decide whether to
		// rethrow or to report the error in the reply.
		boolean throwException = InboundPayloadParser
				.throwException(inPayload);
		StringBuffer outboundPayload = new StringBuffer();
		// Every reply is wrapped in this root, on success and on reported errors alike. The
		// matching close is appended after the try block.
		outboundPayload.append(Constants.MAIR_OUTBOUND_XML_ROOT);

		try {
			// A login happens on every call, before the request is parsed.
			mailRetriever.login();
			ComRequest request = InboundPayloadParser
					.parseInboundPayloadMessage(inPayload);
			outboundPayload.append(mailRetriever.perform(request));
			// The request is written to the log only after perform() returns without error. Only
			// logged requests reach redo() later.
			callback.doWAL(request, null);
		} catch (Throwable th) {
			// With the flag set, the error leaves the method and no reply fragment is written at
			// all.
			if (throwException) {
				throw new XcelleratorException(th);
			}
			// Without the flag, the error becomes XML inside the envelope and the call completes
			// normally.
			outboundPayload.append(Utils.wrapGeneralException(th));
		}
		outboundPayload.append(Constants.MAIR_OUTBOUND_XML_ROOT_CLOSE);
		replyPayload.startXMLWrapperFragment(outboundPayload);
	}

	private byte[] getCallPayload(SPLTAdapterInputStream callPayload,
			int sagaChunking) throws XcelleratorException {
		StringBuffer payload = new StringBuffer();
		// In chunk mode, every fragment is appended to one buffer until a fragment of type 0
		// arrives.
		if (sagaChunking > 0) {	// chunk mode
			int fragType;
			do {
				fragType = callPayload.getNextXMLFragment(payload);
			} while (fragType != 0);
		} else {
			// exactly one fragment
			int fragType = callPayload.getNextXMLFragment(payload);
			// Outside chunk mode, the first fragment must be of type 0, or the call fails before
			// any login.
			if (fragType != 0) { // 0 = is always 'payload'!!
				throw new XcelleratorException(-1, "Wrong InputStream!");
			}
		}
		// The text is encoded with the platform default charset, so the parser must decode bytes
		// the same way.
		return payload.toString().getBytes();
	}

	/**
	 * first initialization of the adapter. Called before the instance is used.
	 * 
	 * @param globalSettings
	 *            AdapterProperties object with adapter settings, which are
	 *            defined by the adapter developer. Intended use is for the
	 *            settings of the entire adapter. Settings in this object are
	 *            common to all instances
	 * @param instanceSettings
	 *            AdapterProperties object with adapter settings, which are
	 *            defined by the adapter developer. Intended use is for
	 *            connection settings (host, port...)
	 * @param callback
	 *            AdapterCallback to the Xcelerator. Stored here for access to
	 *            certain methods of the Xcelerator, such as doWAL.
	 * @param baseDir
	 *            the adapter base directory on the B1i server
	 */
	@Override
	public void afterCreate(AdapterProperties globalSettings,
			AdapterProperties instanceSettings, AdapterCallback callback,
			String baseDir) throws XcelleratorException {
		this.callback = callback;

		// A missing or empty protocol falls back to POP3. ping() applies the same default, so keep
		// the two in step.
		String protocol = instanceSettings
				.getProperty(Constants.AD_PROT);
		if (protocol == null || protocol.length() == 0) {
			protocol = Constants.PROT_POP3;
		}

		this.mailRetriever = MailRetrieverFactory.createMailRetriever(protocol,
				new ConnectParams(instanceSettings));
	}

	/**
	 * is called when a "Ping" is performed on the appropriate adapter.
	 * 
	 * @param globalSettings
	 *            AdapterProperties object with adapter settings, which are
	 *            defined by the adapter developer. Intended use is for the
	 *            settings of the entire adapter. Settings in this object are
	 *            common to all instances.
	 * @param instanceSettings
	 *            AdapterProperties object with adapter settings, which are
	 *            defined by the adapter developer. Intended use is for
	 *            connection settings (host, port...) which are possibly unique
	 *            to every instance of the adapter.
	 * @param baseDir
	 *            a String with the path to the adapter base directory on the
	 *            B1i server.
	 */
	@Override
	public PingResult ping(AdapterProperties globalSettings,
			AdapterProperties instanceSettings, String baseDir)
			throws XcelleratorException {
		try {
			String protocol = instanceSettings.getProperty(Constants.AD_PROT);
			if (protocol == null || protocol.length() == 0) {
				protocol = Constants.PROT_POP3;
			}
			// ping() builds a separate retriever from the settings it is given, not the instance's
			// retriever. It does not log in first.
			MailRetriever mailRetriever = MailRetrieverFactory
					.createMailRetriever(protocol, new ConnectParams(
							instanceSettings));
			if (mailRetriever.ping()) {
				return new PingResult(true);
			} else {
				return new PingResult(false);
			}
		} catch (Throwable e) {
			// Every failure, including a failed factory call, becomes an unsuccessful ping that
			// carries the exception message.
			logger.log(Level.SEVERE, "002", e);
			PingResult pinRslt = new PingResult(false);
			pinRslt.setResultTxt(e.getMessage());
			return pinRslt;
		}

	}

	/**
	 * Name of the B1i Adapter.
	 */
	@Override
	public String adapterName() {
		return "MAIR";
	}

	/**
	 * Returns the version of the adapter.
	 */
	@Override
	public String getVersion() {
		return Version.getVersion();
	}

	/**
	 * Every version is accepted as compatible.
	 */
	@Override
	public boolean isCompatibleTo(String version) {
		return true;
	}

	/**
	 * boolean diagnostic for a possible BusInt Engine restart.
	 * 
	 * @return true=usable
	 */
	@Override
	public boolean isUsable() {
		try {
			// Unlike ping(), this checks the instance's own retriever and logs in before pinging.
			// Any throwable counts as unusable.
			mailRetriever.login();
			return mailRetriever.ping();

		} catch (Throwable e) {
			logger.log(Level.SEVERE, "000", e.getMessage());
			return false;
		}
	}

	/*
	 * This is where the instance cleans itself up. The mail retriever is
	 * released and the instance is not used again. Like a destructor
	 */
	@Override
	public void mustDestroy() throws XcelleratorException {
		// Call this once. Afterwards the instance holds no retriever, and a second call would fail
		// on the null reference.
		callback = null;
		mailRetriever.mustDestroy();
		mailRetriever = null;
	}

	/*
	 * Nothing is undone here.
	 */
	@Override
	public void undo(Object undoInfo) throws XcelleratorException {
	}

	/*
	 * redo() resubmits a logged delete or retrieve request.
	 */
	@Override
	public void redo(Object redoInfo) throws XcelleratorException {
		// redoInfo must be a ComRequest, as logged by call(). This cast is outside the try block
		// and is not wrapped.
		ComRequest request = (ComRequest) redoInfo;
		try {
			// Only delete and retrieve requests are resubmitted. Every other request type is
			// ignored silently.
			if (request instanceof DeleRequest
					|| request instanceof RetrRequest) {
				mailRetriever.submit(request);
			}
		} catch (Exception e) {
			throw new XcelleratorException(e);
		}
	}

}
