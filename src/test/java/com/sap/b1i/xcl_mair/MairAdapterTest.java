/*
 * Drives MairAdapter the way the engine does: afterCreate with the instance settings and a
 * callback, call with a request string, redo of what the callback logged, and mustDestroy at the
 * end. Mails are put in place by copying the .eml resources into the folder the local server
 * delivers from. The mailbox is emptied before and after each test. Replies are checked as plain
 * text, and ids reduces a reply to its sorted Message-ID local parts, so a result does not depend
 * on the server's listing order.
 */
package com.sap.b1i.xcl_mair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.b1i.xcellerator.AdapterCallback;
import com.sap.b1i.xcellerator.AdapterProperties;
import com.sap.b1i.xcellerator.PingResult;
import com.sap.b1i.xcellerator.SPLTAdapterInputStream;
import com.sap.b1i.xcellerator.SPLTAdapterOutputStream;
import com.sap.b1i.xcellerator.XcelleratorException;
import com.sap.b1i.xcl_mair.imap.IMAPCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The jobs, through MairAdapter as the engine calls it, against the Dovecot of mailserver/start.
 */
class MairAdapterTest {
	/**
	 * The tests assume the server reads user mair's mailbox from this folder, under MAIR_MAIL_DIR
	 * or else /tmp/mair-mail; a list after withMails only shows both mails if that holds.
	 */
	static final File MAILDIR = new File(System.getenv().getOrDefault("MAIR_MAIL_DIR", "/tmp/mair-mail"),
			"home/mair/Maildir");
	static final String LIST = "<Request><List/></Request>";
	/**
	 * Expected verbatim as ping's result text, and as the end of the message a failing call
	 * throws.
	 */
	static final String LOGIN_FAILED = "Login failed: the server refused the user or the password.";

	/**
	 * Filled by the callback's doWAL; JUnit makes a new test instance for each test method by
	 * default, so each test starts with an empty list.
	 */
	private Vector logged = new Vector();

	/**
	 * Keeps only redoInfo; undoInfo is dropped, so the tests can replay commits but never undo
	 * them.
	 */
	private AdapterCallback callback = new AdapterCallback() {
		public void doWAL(Object redoInfo, Object undoInfo) {
			logged.add(redoInfo);
		}
	};

	/**
	 * The port follows the protocol: POP3 gives 10110 and any other value gives 10143. UseSSL is
	 * not set.
	 */
	static AdapterProperties settings(String protocol, String password) {
		AdapterProperties props = new AdapterProperties();
		props.setProperty("Host", "127.0.0.1");
		props.setProperty("Port", "POP3".equals(protocol) ? "10110" : "10143");
		props.setProperty("User", "mair");
		props.setProperty("Password", password);
		props.setProperty("Protocol", protocol);
		return props;
	}

	/**
	 * The adapter gets empty global settings, base dir "." and the shared callback, so whatever it
	 * logs through doWAL ends up in logged.
	 */
	MairAdapter create(String protocol, String password) throws Exception {
		MairAdapter adapter = new MairAdapter();
		adapter.afterCreate(new AdapterProperties(), settings(protocol, password), callback, ".");
		return adapter;
	}

	/**
	 * The reply is read back as UTF-8, the charset the output stream writes with; the step URI,
	 * connection and chunking arguments are null, null and 0.
	 */
	static String call(MairAdapter adapter, String request) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		adapter.call(new SPLTAdapterInputStream(request), new SPLTAdapterOutputStream(out), null, null, 0);
		return out.toString("UTF-8");
	}

	/** an instance on a mailbox that two mails were delivered to */
	MairAdapter withMails(String protocol) throws Exception {
		// Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if a mail is left
		// over, so this relies on emptyMailbox having run first.
		for (String name : new String[] { "plain.eml", "multi.eml" }) {
			Files.copy(MairAdapterTest.class.getResourceAsStream("/" + name), new File(MAILDIR, "new/" + name).toPath());
		}
		return create(protocol, "mair");
	}

	/** the local parts of the Message-IDs in a reply, sorted */
	static String ids(String reply) {
		// The TreeSet sorts the parts and drops repeats; no match gives "".
		TreeSet res = new TreeSet();
		// Matches the escaped form, e.g. <Message-ID>&lt;plain@ gives plain.
		Matcher m = Pattern.compile("<Message-ID>&lt;(\\w+)@").matcher(reply);
		while (m.find()) {
			res.add(m.group(1));
		}
		return String.join(" ", res);
	}

	static String retr(String id, String remove, String attachment) {
		return "<msgEntry><msgID>&lt;" + id + "@example.org&gt;</msgID><remove>" + remove + "</remove><attachment>"
				+ attachment + "</attachment></msgEntry>";
	}

	/**
	 * Both new and cur must already exist: listFiles gives null for a missing folder and the loop
	 * then throws.
	 */
	@BeforeEach
	@AfterEach
	void emptyMailbox() {
		for (File f : new File(MAILDIR, "new").listFiles()) {
			f.delete();
		}
		for (File f : new File(MAILDIR, "cur").listFiles()) {
			f.delete();
		}
	}

	/**
	 * Without a Protocol setting the adapter runs as POP3 against port 10110; an empty id list
	 * shows the call worked.
	 */
	@Test
	void createPop3ByDefaultAndRefuseAnUnknownProtocol() throws Exception {
		AdapterProperties props = settings("POP3", "mair");
		props.remove("Protocol");
		MairAdapter adapter = new MairAdapter();
		adapter.afterCreate(new AdapterProperties(), props, callback, ".");
		assertEquals("", ids(call(adapter, LIST)));
		adapter.mustDestroy();

		// The same settings with an unknown protocol make afterCreate throw, with the protocol
		// named in the message.
		props.setProperty("Protocol", "SMTP");
		XcelleratorException e = assertThrows(XcelleratorException.class,
				() -> new MairAdapter().afterCreate(new AdapterProperties(), props, callback, "."));
		assertEquals("Wrong protocol:SMTP", e.getMessage());
	}

	@ParameterizedTest
	@ValueSource(strings = { "POP3", "IMAP" })
	void list(String protocol) throws Exception {
		MairAdapter adapter = withMails(protocol);
		String all = call(adapter, LIST);
		// Both delivered mails are listed.
		assertEquals("multi plain", ids(all));
		// From is cut down to the address, To becomes the addresses joined with ";", Subject is
		// decoded, and the Message-ID is escaped.
		assertTrue(all.contains("<From>a@example.org</From><To>b@example.org;c@example.org</To>"
				+ "<Subject>Grüße Order 1 for all</Subject><Date>Thu, 10 Dec 2026 10:00:00 +0000</Date>"
				+ "<Message-ID>&lt;plain@example.org&gt;</Message-ID></mailEntry>"), all);
		// A content filter, an attachment-name filter and a sender filter each pick out one mail;
		// for the sender filter, one matching From out of two is enough.
		assertEquals("plain", ids(call(adapter, "<Request><List><Filter Criteria=\"Content\"><Operate><Type>RX</Type>"
				+ "<Value>Berlin</Value></Operate></Filter></List></Request>")));
		assertEquals("multi", ids(call(adapter, "<Request><List><Filter Criteria=\"Attachment\"><Operate><Type>RX</Type>"
				+ "<Value>*.xml</Value></Operate></Filter></List></Request>")));
		assertEquals("multi", ids(call(adapter, "<Request><List><SenderFilter><From>x@example.org</From>"
				+ "<From>c@example.org</From></SenderFilter></List></Request>")));
		adapter.mustDestroy();
	}

	@ParameterizedTest
	@ValueSource(strings = { "POP3", "IMAP" })
	void retrieve(String protocol) throws Exception {
		MairAdapter adapter = withMails(protocol);
		// Four entries are requested, and multi appears three times with a different attachment
		// mode each time.
		String[] mails = call(adapter, "<Request><Retr>" + retr("plain", "false", "true") + retr("multi", "false", "true")
				+ retr("multi", "false", "false") + retr("multi", "false", "specific") + "</Retr></Request>")
				.split("</mailMessage>");
		// Four mails give five parts, since text also follows the last closing tag; the parts come
		// in the order the entries were requested.
		assertEquals(5, mails.length);
		assertTrue(mails[0].contains("<property><name>From</name><value>a@example.org</value></property>"
				+ "<property><name>To</name><value>b@example.org;c@example.org</value></property>"
				+ "<property><name>Subject</name><value>Grüße Order 1 for all</value></property>"), mails[0]);
		// A custom header is kept as a property, with its name escaped.
		assertTrue(mails[0].contains("<property><name>X-R&amp;D</name><value>yes</value></property>"), mails[0]);
		assertTrue(mails[0].endsWith("<TextBody>Grüße aus Berlin\r\n.\r\n</TextBody>"), mails[0]);
		String xml = "<Attachment pltype=\"xml\" contenttype=\"text/xml\" filename=\"order.xml\"><order>2 Müller</order></Attachment>";
		// With attachment true all three attachments come back: the xml one inlined as decoded
		// markup, the pdf left in its transfer encoding, and the text decoded, with its file name
		// escaped.
		assertTrue(mails[1].endsWith("<TextBody>Grüße multi</TextBody>" + xml + "<Attachment pltype=\"pdf\" "
				+ "contenttype=\"application/pdf\" filename=\"scan.pdf\">JVBERi0xLjQ=\r\n</Attachment><Attachment pltype=\"txt\" "
				+ "contenttype=\"text/plain\" filename=\"R&amp;D note.txt\">see order\r\n</Attachment>"), mails[1]);
		// false keeps no attachments, and specific keeps only the .xml one.
		assertTrue(mails[2].endsWith("<TextBody>Grüße multi</TextBody>"), mails[2]);
		assertTrue(mails[3].endsWith("<TextBody>Grüße multi</TextBody>" + xml), mails[3]);
		adapter.mustDestroy();
	}

	@ParameterizedTest
	@ValueSource(strings = { "POP3", "IMAP" })
	void deleteThroughRedo(String protocol) throws Exception {
		MairAdapter adapter = withMails(protocol);
		// Neither Dele nor a Retr with remove true deletes anything at once: the list that follows
		// still shows both mails.
		assertEquals("<Envelope></Envelope>",
				call(adapter, "<Request><Dele><msgID>&lt;plain@example.org&gt;</msgID></Dele></Request>"));
		call(adapter, "<Request><Retr>" + retr("multi", "true", "false") + "</Retr></Request>");
		assertEquals("multi plain", ids(call(adapter, LIST)));
		// The deletions happen only when the logged redo infos are replayed, as the engine would
		// on commit.
		for (int i = 0; i < logged.size(); i++) {
			adapter.redo(logged.get(i));
		}
		adapter.mustDestroy();

		// A fresh adapter then finds the mailbox empty.
		adapter = create(protocol, "mair");
		assertEquals("", ids(call(adapter, LIST)));
		adapter.mustDestroy();
	}

	@Test
	void ping() throws Exception {
		// ping needs no afterCreate, because it works from the settings passed to it.
		assertTrue(new MairAdapter().ping(new AdapterProperties(), settings("POP3", "mair"), ".").getResult());
		assertTrue(new MairAdapter().ping(new AdapterProperties(), settings("IMAP", "mair"), ".").getResult());
		// A refused login is reported as a false result with LOGIN_FAILED as its text, not as an
		// exception.
		PingResult wrong = new MairAdapter().ping(new AdapterProperties(), settings("POP3", "wrong"), ".");
		assertFalse(wrong.getResult());
		assertEquals(LOGIN_FAILED, wrong.getResultTxt());
	}

	@ParameterizedTest
	@ValueSource(strings = { "POP3", "IMAP" })
	void usableAndDestroyed(String protocol) throws Exception {
		MairAdapter adapter = create(protocol, "mair");
		// isUsable turns false after mustDestroy; a wrong password does not make afterCreate
		// throw, it only leaves the adapter unusable.
		assertTrue(adapter.isUsable());
		adapter.mustDestroy();
		assertFalse(adapter.isUsable());
		assertFalse(create(protocol, "wrong").isUsable());

		// A password with a space and quotes must still log in; the server needs user spaced with
		// exactly this password.
		AdapterProperties spaced = settings(protocol, "two \"words\"");
		spaced.setProperty("User", "spaced");
		adapter = new MairAdapter();
		adapter.afterCreate(new AdapterProperties(), spaced, callback, ".");
		assertTrue(adapter.isUsable());
		adapter.mustDestroy();
	}

	@Test
	void nameVersionAndCompatibility() {
		MairAdapter adapter = new MairAdapter();
		assertEquals("MAIR", adapter.adapterName());
		// The version text is the version number followed by a parenthesised part.
		assertTrue(adapter.getVersion().startsWith("2.1.4 ("));
		assertTrue(adapter.isCompatibleTo("1.0"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "POP3", "IMAP" })
	void errorsThrownOrWrapped(String protocol) throws Exception {
		MairAdapter adapter = create(protocol, "wrong");
		// By default a failing call throws, and the login text ends its message.
		XcelleratorException e = assertThrows(XcelleratorException.class, () -> call(adapter, LIST));
		assertTrue(e.getMessage().endsWith(LOGIN_FAILED), e.getMessage());
		// With throwException="false" the same error comes back inside the Envelope as an
		// Exception element naming its class.
		assertEquals("<Envelope><Exception class=\"com.sap.b1i.xcl_mair.common.MairAdapterException\">" + LOGIN_FAILED
				+ "</Exception></Envelope>", call(adapter, "<Request throwException=\"false\"><List/></Request>"));

		MairAdapter right = create(protocol, "mair");
		// An unknown command is reported the same way once the login has succeeded.
		assertEquals("<Envelope><Exception class=\"com.sap.b1i.xcl_mair.common.MairAdapterException\">Wrong command:Move"
				+ "</Exception></Envelope>", call(right, "<Request throwException=\"false\"><Move/></Request>"));
		right.mustDestroy();
	}

	@Test
	void imapRefusalsAfterSuccess() throws Exception {
		// Uses IMAPCommand directly so that the order of server replies can be controlled.
		IMAPCommand cmd = new IMAPCommand();
		cmd.open("127.0.0.1", 10143, false);
		assertTrue(cmd.login("mair", "mair"));
		assertFalse(cmd.select("NoSuchBox"));
		assertTrue(cmd.select("INBOX"));
		// now the NO follows an untagged line
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> cmd.select("NoSuchBox")));
		cmd.logout();
		cmd.close();
	}
}
