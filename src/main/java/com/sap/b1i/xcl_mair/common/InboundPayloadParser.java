/*
 * Turns an inbound XML payload into a ComRequest. The document is parsed, the first element under
 * the root picks the command, and List, Dele or Retr goes to its own parser. List adds filters to
 * the FilterManager from FilterManager.getInstance(), Dele collects message IDs, and Retr collects
 * IDs with remove and attachment flags. Shared helpers read direct child elements by local name
 * and the first text of an element. throwException parses the same bytes again on its own to read
 * one root attribute.
 */
package com.sap.b1i.xcl_mair.common;

import com.sap.b1i.utilities.UtilException;
import com.sap.b1i.utilities.XMLProfiles;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * <p> class Provides bridge for parsing mair payload inbound message </p>
 */

public class InboundPayloadParser {

	/**
	 * Only the first element child of the root counts. An empty root gives an empty name and error
	 * code 0. Malformed XML escapes as a RuntimeException from getRootElement, not as a
	 * MairAdapterException.
	 */
	public static ComRequest parseInboundPayloadMessage(byte[] inboundPayloadAsBytes) throws MairAdapterException {
		InputStream istream = new ByteArrayInputStream(inboundPayloadAsBytes);
		Element root = getRootElement(istream);
		NodeList nodeList = root.getChildNodes();
		Node command = getElement(nodeList);
		String commandName = command == null ? "" : command.getLocalName();
		if (commandName.equals("List")) {
			return parseList(command);
		} else if (commandName.equals("Dele")) {
			return parseDele(command);
		} else if (commandName.equals("Retr")) {
			return parseRetr(command);
		} else {
			throw new MairAdapterException(0, "Wrong command:" + commandName);
		}
	}
	
	/**
	 * returns the boolean whether throw exception or not
	 */
	public static boolean throwException(byte[] inboundPayloadAsBytes) {
		// Defaults to true, so unreadable input or a missing attribute still asks for exceptions.
		// Only the value false, in any case, turns them off.
		boolean throwException = true;
		try {
			InputStream istream = new ByteArrayInputStream(inboundPayloadAsBytes);
			Element root = getRootElement(istream);
			String strThrow = getAttributeValueByTagName(root, "throwException");
			// If "throwException" attribute is false, it means not throw exception.
			// Valid attribute values are "true" and "false", ignores case.
			throwException = !"false".equalsIgnoreCase(strThrow);
		} catch (Throwable e) {
			// ignore any exceptions
		}
		return throwException;
	}
	
	/**
	 * Each Filter needs a Criteria attribute, or error 22 is thrown. Each Operate under it adds a
	 * filter only when both its Type and Value text are non-empty; other Operate entries are
	 * skipped silently.
	 */
	private static ListRequest parseList(Node listNode) throws MairAdapterException {
		ListRequest request = new ListRequest();
		FilterManager fm = FilterManager.getInstance();
		List filterList = getChildElementsByTagName(listNode, "Filter");
		for (int i = 0; i < filterList.size(); i++) {
			Node filterNode = (Node) filterList.get(i);
			String criteria = getAttributeValueByTagName(filterNode, "Criteria");
			if (Utils.isEmptyString(criteria)) {
				throw new MairAdapterException(22);
			}
			List opList = getChildElementsByTagName(filterNode, "Operate");
			for (int j = 0; j < opList.size(); j++) {
				Node opNode = (Node) opList.get(j);
				String op = null;
				List tList = getChildElementsByTagName(opNode, "Type");
				if (!tList.isEmpty()) {
					op = getElementValue((Node) tList.get(0));
				}
				String value = null;
				List vList = getChildElementsByTagName(opNode, "Value");
				if (!vList.isEmpty()) {
					value = getElementValue((Node) vList.get(0));
				}
				if (!Utils.isEmptyString(op) && !Utils.isEmptyString(value)) {
					if ("RX".equalsIgnoreCase(op)) {
						value = Utils.shiftPatternMetaChars(value);
						// Checks whether it is multiple "From" or "Attachment".
						boolean isMultiple = false;
						if ("Attachment".equalsIgnoreCase(criteria) ||
							"From".equalsIgnoreCase(criteria)) {
							// A semicolon in an RX value for From or Attachment lists
							// alternatives. If the shifted value is a;b, the loop below builds
							// (a)?(b)?.
							isMultiple = value.contains(";");
						}
						if (isMultiple) {
							String[] contents = value.split(";");
							StringBuffer buffer = new StringBuffer();
							for (int k = 0; k < contents.length; k++) {
								buffer.append("(")
								      .append(contents[k])
								      .append(")?");
							}
							value = buffer.toString();
						}
					}
					fm.addFilter(criteria, op, value);
				}
			}
		}
		// Only the first SenderFilter is read. Its From values become one RX From filter of
		// optional groups, so x and y give (x)?(y)?. With no From children the pattern is empty.
		List senderFilterList = getChildElementsByTagName(listNode, "SenderFilter");
		if (!senderFilterList.isEmpty()) {
			Node senderFilterNode = (Node) senderFilterList.get(0);
			List senderList = getChildElementsByTagName(senderFilterNode, "From");
			StringBuffer senders = new StringBuffer();
			for (int i = 0; i < senderList.size(); i++) {
				Node senderNode = (Node) senderList.get(i);
				senders.append("(").append(Utils.shiftPatternMetaChars(getElementValue(senderNode))).append(")?"); // as RX on several From
			}
			fm.addFilter("From", "RX", senders.toString());
		}
		request.setFm(fm);
		return request;
	}

	/**
	 * Each msgID child is passed to setMsgID in document order.
	 */
	private static DeleRequest parseDele(Node dele) {
		DeleRequest request = new DeleRequest();
		List msgIDList = getChildElementsByTagName(dele, "msgID");
		for (int i = 0; i < msgIDList.size(); i++) {
			Node msgIdNode = (Node) msgIDList.get(i);
			request.setMsgID(getElementValue(msgIdNode));
		}
		return request;
	}

	private static RetrRequest parseRetr(Node retr) {
		RetrRequest request = new RetrRequest();
		List msgEntryList = getChildElementsByTagName(retr, "msgEntry");
		for (int i = 0; i < msgEntryList.size(); i++) {
			Node msgEntryNode = (Node) msgEntryList.get(i);
			// Each msgEntry must contain a msgID element, because get(0) on an empty list throws
			// IndexOutOfBoundsException.
			Node msgIdNode = (Node) getChildElementsByTagName(msgEntryNode,
					"msgID").get(0);
			String msgID = getElementValue(msgIdNode);
			List removeL = getChildElementsByTagName(msgEntryNode, "remove");
			Node removeN = null;
			if (removeL.size()>0) {
				removeN = (Node) removeL.get(0);
			}
			boolean msgRemove = false;
			if (removeN!=null) {
				// Boolean.valueOf yields true only for the text true, ignoring case. Any other
				// text, or no remove element, gives false.
				msgRemove = Boolean.valueOf(getElementValue(removeN)).booleanValue();
			}
			List attachL = getChildElementsByTagName(msgEntryNode, "attachment");
			// Defaults to the string true when there is no attachment element. An attachment
			// element with no text yields null.
			String attachment = "true";
			if (attachL.size()>0) {
				Node attachN = (Node) attachL.get(0);
				attachment = getElementValue(attachN);
			}
			request.setMsgID(msgID, msgRemove, attachment);
		}
		return request;
	}

	/**
	 * Checks direct children only and matches on local name, so any namespace prefix is ignored.
	 * Returns an empty list when nothing matches.
	 */
	private static List getChildElementsByTagName(Node elem, String tagName) {
		List list = new LinkedList();
		NodeList nodes = elem.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// use getLocalName which ignores the namespace prefix
				if (node.getLocalName().equals(tagName)) {
					list.add(node);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns null both when the node has no attributes and when the named attribute is absent.
	 */
	private static String getAttributeValueByTagName(Node elem, String attrName) {
		if(elem.hasAttributes()) {
		NamedNodeMap map = elem.getAttributes();
		Node attrNode = map.getNamedItem(attrName);
		return attrNode == null ? null : attrNode.getNodeValue();
		}
		return null;
	}

	/**
	 * Configuration, parse and I/O failures are all rethrown as RuntimeException. Validation is
	 * switched off.
	 */
	private static Element getRootElement(InputStream istream) {
		try {
			XMLProfiles profile = new XMLProfiles();
			DocumentBuilderFactory dbf = profile.getDocumentBuilderFactory(true);
			dbf.setValidating(false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			Document webDoc = parser.parse(istream);
			return webDoc.getDocumentElement();
		} catch (UtilException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Skips whitespace text, comments and other non-element nodes. Returns null for a null list or
	 * when no element is found.
	 */
	private static Node getElement(NodeList nlist) {
		if (nlist != null) {
			for (int i = 0; i < nlist.getLength(); i++) {
				Node child = nlist.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Returns only the first text or CDATA child, trimmed. Returns null when the element has none.
	 */
	private static String getElementValue(Node node) {
		if (node.hasChildNodes()) {
			NodeList nlist = node.getChildNodes();
			int numChildNodes = nlist.getLength();
			for (int i = 0; i < numChildNodes; i++) {
				Node child = nlist.item(i);
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					return child.getNodeValue() == null ? "" : child.getNodeValue().trim();
				}
			}
		}
		return null;
	}
}
