/*
 * Checks how a List request's filters decide on one mail, with no server: each request is parsed
 * by InboundPayloadParser, its FilterManager is taken out, and TreeMap headers of name to value
 * are fed to it. A Filter names its header in Criteria and gives an operator and a value. Several
 * filters on one request must all hold. The default time zone is set to UTC once, so day values
 * and the zones in the Date headers compare on one clock.
 */
package com.sap.b1i.xcl_mair.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of a List request: its parsing, the filters and their operators.
 */
class FilterRulesTest {

	/**
	 * parse2Date uses SimpleDateFormat with the default zone, so without this the bounds of a day
	 * would move with the machine's zone. The setting stays for the rest of the JVM.
	 */
	@BeforeAll
	static void dayInUTC() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	static ComRequest parse(String request) throws Exception {
		return InboundPayloadParser.parseInboundPayloadMessage(request.getBytes("UTF-8"));
	}

	/**
	 * The cast needs a List command; any other command fails earlier, in parse.
	 */
	static FilterManager list(String filters) throws Exception {
		return ((ListRequest) parse("<Request><List>" + filters + "</List></Request>")).getFm();
	}

	static String filter(String criteria, String op, String value) {
		return "<Filter Criteria=\"" + criteria + "\"><Operate><Type>" + op + "</Type><Value>" + value
				+ "</Value></Operate></Filter>";
	}

	static TreeMap header(String name, String value) {
		TreeMap header = new TreeMap();
		header.put(name, value);
		return header;
	}

	@Test
	void dateDayAndTimeOperators() throws Exception {
		// EQ with a bare day covers the whole day, 00:00:00 to 23:59:59; a mail with no Date
		// header fails.
		FilterManager day = list(filter("Date", "EQ", "2026-12-10"));
		assertTrue(day.filter(header("Date", "Thu, 10 Dec 2026 00:00:00 +0000")));
		assertTrue(day.filter(header("Date", "Thu, 10 Dec 2026 23:59:59 +0000")));
		assertFalse(day.filter(header("Date", "Wed, 9 Dec 2026 23:59:59 +0000")));
		assertFalse(day.filter(header("Date", "Fri, 11 Dec 2026 00:00:00 +0000")));
		assertFalse(day.filter(header("Subject", "no date")));

		// GT moves the day to its end, 2026-12-10 23:59:59.999 UTC, so the last second of the 10th
		// is not after it. LT keeps the start, so midnight is not before it.
		FilterManager after = list(filter("Date", "GT", "2026-12-10"));
		assertFalse(after.filter(header("Date", "Thu, 10 Dec 2026 23:59:59 +0000")));
		assertTrue(after.filter(header("Date", "Fri, 11 Dec 2026 00:00:00 +0000")));
		FilterManager before = list(filter("Date", "LT", "2026-12-10"));
		assertFalse(before.filter(header("Date", "Thu, 10 Dec 2026 00:00:00 +0000")));
		assertTrue(before.filter(header("Date", "Wed, 9 Dec 2026 23:59:59 +0000")));

		// Values longer than 10 chars are used as given, even with LE. 10:00 at +0200 is 08:00
		// UTC, inside the range, while 09:00:01 is past LE.
		FilterManager hours = list(filter("Date", "GE", "2026-12-10T08:00:00") + filter("Date", "LE", "2026-12-10T09:00:00"));
		assertTrue(hours.filter(header("Date", "Thu, 10 Dec 2026 10:00:00 +0200")));
		assertFalse(hours.filter(header("Date", "Thu, 10 Dec 2026 09:00:01 +0000")));
		assertFalse(hours.filter(header("Date", "Thu, 10 Dec 2026 07:59:59 +0000")));

		// "10.12.2026" does not fit yyyy-MM-dd, so parsing fails and the error names the value.
		MairAdapterException e = assertThrows(MairAdapterException.class, () -> list(filter("Date", "GE", "10.12.2026")));
		assertEquals("Wrong date:10.12.2026", e.getMessage());
	}

	@Test
	void regularExpressionsWithWildcards() throws Exception {
		// * becomes .* and ? becomes one char, while the parentheses stay literal. "x42)" fails on
		// the literal "(", and "My Order (42)" fails because the pattern has to match from the
		// start.
		FilterManager subject = list(filter("Subject", "RX", "Order (?2)*"));
		assertTrue(subject.filter(header("Subject", "Order (42) urgent")));
		assertFalse(subject.filter(header("Subject", "Order x42) urgent")));
		assertFalse(subject.filter(header("Subject", "My Order (42)")));

		FilterManager content = list(filter("Content", "RX", "Berlin"));
		// A word in a content that runs over several lines still matches.
		assertTrue(content.filter(header("Content", "Grüße\r\naus Berlin\r\n")));
	}

	@Test
	void sendersAndSeveralFilters() throws Exception {
		// The address is taken out of "Name <...>" before comparing, a dot in a sender is only a
		// dot, and a mail with no From fails.
		FilterManager senders = list("<SenderFilter><From>a@example.org</From><From>b@example.org</From></SenderFilter>");
		assertTrue(senders.filter(header("From", "Alice <a@example.org>")));
		assertTrue(senders.filter(header("From", "b@example.org")));
		assertFalse(senders.filter(header("From", "a@exampleXorg")));
		assertFalse(senders.filter(header("From", "c@example.org")));
		assertFalse(senders.filter(header("Subject", "no sender")));
		// An empty SenderFilter lets any sender through.
		assertTrue(list("<SenderFilter/>").filter(header("From", "c@example.org")));

		// Both filters must hold. EQ is exact, so "Order 12" fails, and ";" in an RX value
		// separates alternatives, so b passes while c does not.
		FilterManager both = list(filter("Subject", "EQ", "Order 1") + filter("From", "RX", "a@example.org;b@example.org"));
		TreeMap mail = header("From", "b@example.org");
		mail.put("Subject", "Order 1");
		assertTrue(both.filter(mail));
		mail.put("Subject", "Order 12");
		assertFalse(both.filter(mail));
		mail.put("From", "c@example.org");
		mail.put("Subject", "Order 1");
		assertFalse(both.filter(mail));
	}

	@Test
	void importanceOrder() throws Exception {
		// Levels are ranked low 0, normal 1, high 2, with case ignored, so GE normal passes High
		// and normal but not low; a mail with no Importance fails.
		FilterManager fm = list(filter("Importance", "GE", "normal"));
		assertTrue(fm.filter(header("Importance", "High")));
		assertTrue(fm.filter(header("Importance", "normal")));
		assertFalse(fm.filter(header("Importance", "low")));
		assertFalse(fm.filter(header("Subject", "no importance")));
	}

	@Test
	void attachmentNames() throws Exception {
		// The Attachment header lists names joined with ";"; one name ending in .xml is enough,
		// and "order.xml.pdf" does not count.
		FilterManager xml = list(filter("Attachment", "RX", "*.xml"));
		assertTrue(xml.hasAttachFilter());
		assertTrue(xml.filter(header("Attachment", "scan.pdf;order.xml")));
		assertFalse(xml.filter(header("Attachment", "scan.pdf;order.xml.pdf")));
		// HS true passes any non-empty list of names.
		FilterManager has = list(filter("Attachment", "HS", "true"));
		assertTrue(has.filter(header("Attachment", "scan.pdf")));
		assertFalse(has.filter(header("Attachment", "")));
	}

	@Test
	void requestErrors() throws Exception {
		MairAdapterException e = assertThrows(MairAdapterException.class,
				() -> list("<Filter><Operate><Type>EQ</Type><Value>x</Value></Operate></Filter>"));
		assertEquals("A filter has no Criteria.", e.getMessage());
		e = assertThrows(MairAdapterException.class, () -> list(filter("Subject", "XX", "x")));
		assertEquals("Wrong operator: use EQ, GT, LT, GE, LE, HS or RX.", e.getMessage());
		e = assertThrows(MairAdapterException.class, () -> parse("<Request><Move/></Request>"));
		assertEquals("Wrong command:Move", e.getMessage());
		// An unknown charset name makes the String constructor throw, and that is rethrown as a
		// DecodingException.
		assertThrows(DecodingException.class, () -> DecodeUtils.decode("x", "7bit", "no-such-charset"));
	}
}
