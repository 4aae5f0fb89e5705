/*
 * Collects the raw lines of one IMAP reply and extracts results from them: the tagged completion
 * status, SEARCH numbers, header fields, message size, and a mail's text body, signature and
 * attachments. Callers set the tag they sent, add each line with addLine, and call parse to learn
 * whether the tagged reply has arrived. The extraction methods then read the collected lines,
 * where index 0 is the untagged response line and the last index is the tagged completion line.
 * getIMAPMail and getMailText walk MIME boundaries with a line index passed between helpers, and
 * leave their results in the textBody, signature and attachments fields, so one parser should
 * handle one reply at a time.
 */
package com.sap.b1i.xcl_mair.imap;

import com.sap.b1i.utilities.PackageLogger;
import com.sap.b1i.xcl_mair.common.AttachmentInfo;
import com.sap.b1i.xcl_mair.common.DecodeUtils;
import com.sap.b1i.xcl_mair.common.Filter;
import com.sap.b1i.xcl_mair.common.MairAdapterException;
import com.sap.b1i.xcl_mair.common.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parser for IMAP server responses.
 */
public class IMAPResponseParser {
    /**
     * Tag of the command in progress; parse reports a final result only for a line whose first
     * token equals this value.
     */
    private String currentTag = null;
    /**
     * Lines of the current reply in arrival order; the extraction methods skip index 0 and the
     * last element, treating the last element as the tagged completion line.
     */
    private Vector replyLines = null;
    /**
     * Decoded text of the last mail parsed, rebuilt by getIMAPMail, getMailText and
     * retrieveMailContent.
     */
    private StringBuffer textBody = null;
    /**
     * Lines of the part after the text part, collected undecoded by retrieveMailContent only when
     * a signature is expected.
     */
    private StringBuffer signature = null;
    /**
     * Attachments of the current mail; getIMAPMail replaces this list for each mail,
     * retrieveAttachments clears and fills it, and IMAPMail receives it.
     */
    private List attachments = new ArrayList();
    private static Logger logger = PackageLogger.getLogger(
			"com.sap.b1i.xcl_mair", "MairAdapterMsgs");

    /**
     * Constructor for the IMAPResponseParser object
     */
    public IMAPResponseParser() {
        replyLines = new Vector();
    }

    /**
     * Sets the current tag
     * 
     * @param tag
     *            The current tag
     */
    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    /**
     * Gets the current tag
     * 
     * @return The currentTag value
     */
    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Adds a response line
     * 
     * @param data
     *            The new line
     */
    public void addLine(String data) {
        // Lines must be added in the order the server sent them, because every parser method
        // relies on that order.
        replyLines.addElement(data);
    }

    /**
     * clear vector container
     */
    public void clear() {
        // Only the collected lines are removed; currentTag, textBody, signature and attachments
        // keep their values.
        replyLines.clear();
    }

    /**
     * Parses the last collected response line
     * 
     * @return the response result or a continuation marker
     */
    public String parse() {
        // Passing null makes parse examine the last collected line, so call this after addLine.
        return parse(null);
    }

    /**
     * get the collected response lines
     * 
     * @return vector
     */
    public Vector getReplySet() {
        return replyLines;
    }

    /**
     * get the message numbers of an IMAP search reply
     * 
     * @return list of message numbers
     */
    public List getSearchSequence() {
        if (!replyLines.isEmpty()) {
            // The SEARCH result sits just before the tagged completion line, hence size minus two;
            // e.g. lines '* SEARCH 3 7' and 'A1 OK SEARCH completed' read the first one.
            String data = (String) replyLines.elementAt(replyLines.size() - 2);

            if (data != null && data.length() > 0) {
                StringTokenizer st = new StringTokenizer(data);
                ArrayList list = new ArrayList();

                // skip the leading "*" and SEARCH tokens
                st.nextToken();
                st.nextToken();

                // The remaining tokens are the message numbers, kept as strings; a bare '* SEARCH'
                // line yields an empty list, not null.
                while (st.hasMoreTokens())
                    list.add(st.nextToken());

                return list;
            }
        }
        // Null when no lines were collected or the SEARCH line is empty.
        return null;
    }

    /**
     * get mail information
     * 
     * @return mail info object
     * @throws UnsupportedEncodingException
     */
    public IMAPMailInfo getMailInfo() throws UnsupportedEncodingException {
        if (replyLines == null || replyLines.isEmpty())
            return null;

        IMAPMailInfo mi = new IMAPMailInfo();

        // Skips the first and last lines; getWholeValue joins folded continuation lines and
        // returns null for a line that is itself a continuation, so each header is handled once.
        for (int i = 1; i < replyLines.size() - 1; i++) {
            String rawValue = getWholeValue(replyLines, i);

            if (rawValue == null || rawValue.length() == 0)
                continue;

            int ps = rawValue.indexOf(' ');

            if (ps < 1)
                continue;

            // Splitting at the first space, the key drops the character just before it, so
            // 'Subject: Hello' gives key 'Subject' and value 'Hello'; ps < 1 above skips lines
            // without a space or starting with one.
            String key = rawValue.substring(0, ps - 1);
            String value = rawValue.substring(ps + 1);

            if (value != null)
                value = value.trim();

            if ("Subject".equalsIgnoreCase(key)) {
                // Only the Subject value goes through DecodeUtils.decodeText; other values are
                // stored trimmed but otherwise as received.
                value = DecodeUtils.decodeText(value);
            }

            mi.setValue(key, value);
        }

        return mi;
    }

    /**
     * get mail header fields
     * 
     * @return header names mapped to their values
     * @throws UnsupportedEncodingException
     */
    public TreeMap getHeaderInfo() throws UnsupportedEncodingException {
        if (replyLines == null || replyLines.isEmpty())
            return null;

        // Case-insensitive keys let 'subject' and 'Subject' find the same entry; a repeated header
        // overwrites the earlier value.
        TreeMap tm = new TreeMap(String.CASE_INSENSITIVE_ORDER);

        for (int i = 1; i < replyLines.size() - 1; i++) {
            String rawValue = (String) replyLines.get(i);

            // Splits at the first colon instead of a space as getMailInfo does, so the key keeps
            // its full name.
            int ps = rawValue.indexOf(":");

            if (ps < 1)
                continue;

            if (i < replyLines.size() - 1) {
                int next = i + 1;

                // Folded continuation lines are appended with one space, e.g. 'To: a' followed by
                // ' b' becomes 'To: a b'.
                while (Utils.isFoldedLine((String) replyLines.get(next))) {
                    rawValue += " " + ((String) replyLines.get(next)).trim();
                    next++;
                }
                // Moves i to the last line consumed so the loop's increment starts at the next
                // unfolded header.
                i = next - 1;
            }

            String key = rawValue.substring(0, ps);
            String value = rawValue.substring(ps + 1);

            if (value != null)
                value = value.trim();

            if ("Subject".equalsIgnoreCase(key)) {
                value = DecodeUtils.decodeText(value);
            }

            tm.put(key, value);
        }

        return tm;
    }

    /**
     * put the attachment file names into the header map
     * 
     * @param header
     * @throws UnsupportedEncodingException
     */
    public void getAttachmentInfo(TreeMap header)
            throws UnsupportedEncodingException {
        // Leaves header unchanged on an empty reply; otherwise it always sets Attachment, to an
        // empty string when no part names a file.
        if (replyLines == null || replyLines.isEmpty())
            return;

        StringBuffer attachments = new StringBuffer();
        boolean first = true;
        for (int i = 1; i < replyLines.size() - 1; i++) {
            String rawValue = (String) replyLines.get(i);

            // The match is case-sensitive and needs the header at the very start of the line.
            if (!rawValue.startsWith("Content-Disposition")) {
                continue;
            }
            if (i < replyLines.size() - 1) {
                int next = i + 1;

                while (Utils.isFoldedLine((String) replyLines.get(next))) {
                    rawValue += " " + ((String) replyLines.get(next)).trim();
                    next++;
                }
                i = next - 1;
            }

            // Skips the header name and the one character after it, the colon, before extracting
            // the filename.
            String value = rawValue.substring("Content-Disposition"
                    .length() + 1);
            value = Utils.getFilenameFromDisposition(value);
            if (!Utils.isEmptyString(value)) {
                if (first) {
                    first = false;
                    attachments.append(value);
                } else {
                    // Names are joined with ';', e.g. 'a.pdf;b.txt', and the joined string is
                    // decoded once.
                    attachments.append(";").append(value);
                }
            }
        }
        header.put("Attachment",
                DecodeUtils.decodeText(attachments.toString()));
    }

    /**
     * Returns the header at index with its folded continuation lines joined by single spaces, or
     * null if that line is itself a continuation of an earlier header.
     */
    private String getWholeValue(Vector v, int index) {
        StringBuffer buffer = new StringBuffer();

        int i = index;
        String line = (String) v.elementAt(i++);

        if (Utils.isFoldedLine(line)) {
            return null; // a part of the header before
        }
        buffer.append(line);

        // Stops at the first unfolded line or at the end of the vector.
        while (i < v.size() && Utils.isFoldedLine(line = (String) v.elementAt(i++))) {
            buffer.append(' ').append(line.trim());
        }
        return buffer.toString();
    }

    /**
     * get IMAPMail object
     * 
     * @param mi
     * @param attachMode
     * @return IMAPMail
     * @throws Exception
     */
    public IMAPMail getIMAPMail(IMAPMailInfo mi, String attachMode)
            throws Exception {
        if (replyLines == null || replyLines.isEmpty())
            return null;
        if(logger.isLoggable(Level.FINER)){
            logger.finer("reply lines of content from IMAP to be parsed: \r\n"+responseString());
        }
        String boundary = null;
        String tBoundary = null;
        String charset = "us-ascii";
        String encoding = "7bit";
        int i = 0;
        String line = null;
        // Index of the tagged completion line; the scans below stop there.
        int count = replyLines.size() - 1;

        Filter f = Utils.getAttachmentFilter(attachMode); // get an appropriate filter for the received attachment mode
        // A fresh list per mail keeps each returned IMAPMail's attachments separate.
        attachments = new ArrayList(); // each mail has its own
        // Finds the first Content-Type line after the response line; if there is none, i ends
        // equal to count.
        do {
            line = (String) replyLines.get(++i);
        } while (!line.startsWith("Content-Type:") && i < count);

        //no content type = no boundary (multipart mail only)
        if (i == count) {
            // Without a Content-Type line, every line from index 1 up to the closing ')' is taken
            // as the text.
            i = 1;
            textBody = new StringBuffer();
            line = (String) replyLines.get(i);
            while (!line.equals(")") && i < count) {
                textBody.append(line).append("\r\n");
                line = (String) replyLines.get(++i);
            }
            // the mail's own headers tell how its text is encoded
            String type = mi.getValue(IMAPConstants.N_CONTENTTYPE);
            if (type != null && type.contains("charset=")) {
                // Takes everything after 'charset=' and strips one pair of quotes, e.g.
                // 'text/plain; charset="UTF-8"' gives UTF-8.
                charset = type.substring(type.indexOf("charset=") + "charset=".length()).trim();
                if (charset.startsWith("\"")) {
                    charset = charset.substring(1, charset.length() - 1);
                }
            }
            String transfer = mi.getValue("Content-Transfer-Encoding");
            if (transfer != null) {
                encoding = transfer;
            }
            textBody = new StringBuffer().append(DecodeUtils.decode(textBody
                    .toString(), encoding, charset)); // decoding
        } else { // content not null
            // Joins folded continuation lines of the Content-Type header so that a boundary
            // parameter written on a later line is found.
            int next = i + 1;
            String currLine = (String) replyLines.get(next);

            // get the content type info
            // maybe include the boundary
            // maybe is the last content type
            while (Utils.isFoldedLine(currLine)) {
                line += " " + currLine.trim();
                next++;
                currLine = (String) replyLines.get(next);
            }

            // get the boundary if present.
            if (line.contains("boundary=")) {
                // Takes the rest of the joined line after 'boundary=' and strips one pair of
                // quotes, e.g. boundary="abc" gives abc.
                boundary = line.substring(line.indexOf("boundary=")
                        + "boundary=".length());
                if (boundary.startsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }

            // The line just above Content-Type, minus its first two characters, is kept as a
            // boundary already seen in the body, e.g. '--xyz' gives 'xyz'.
            line = (String) replyLines.get(i - 1);
            if (line.length() > 2) {
                tBoundary = line.substring(2);
            }

            // Moves back so that retrieveMailContent, which increments before reading, begins its
            // scan at or before that boundary line.
            i -= 2; // 2 lines back
            if (boundary != null) {
                // With a declared boundary, the first part is the text and the next part is read
                // as a signature; attachments are then searched using the boundary found above the
                // header.
                i = retrieveMailContent(i, boundary, true);
                if (i < count)
                    retrieveAttachments(i, tBoundary, f);
            } else if (tBoundary != null) {
                // With only the boundary seen in the body, no signature is read, and the
                // attachment search starts one line back so that it reaches the boundary line
                // where the text ended.
                i = retrieveMailContent(i, tBoundary, false);
                if (i < count)
                    retrieveAttachments(i - 1, tBoundary, f); // retrieve
                // attachments
            } else { // not multi-part
                // A single part is read as header lines picking up charset and transfer encoding
                // until the first empty line; the body follows up to ')'.
                do {
                    line = (String) replyLines.get(++i);

                    if (line.contains("charset=")) {
                        charset = line.substring(line.indexOf("charset=")
                                + "charset=".length()).trim();
                        if (charset.startsWith("\"")) {
                            charset = charset.substring(1, charset.length()-1);
                        }
                    } else
                        if (line.startsWith("Content-Transfer-Encoding:"))
                        {
                        encoding = line
                                .substring(
                                        "Content-Transfer-Encoding:"
                                                .length()).trim();
                        if (encoding.startsWith("\"")) {
                            encoding = encoding
                                    .substring(1, encoding.length() - 1);
                        }
                    }
                } while (!Utils.isEmptyString(line));
                textBody = new StringBuffer();
                line = (String) replyLines.get(++i);
                while (!line.equals(")") && i < count) {
                    textBody.append(line).append("\r\n");
                    line = (String) replyLines.get(++i);
                }

                textBody = new StringBuffer().append(DecodeUtils.decode(textBody
                        .toString(), encoding, charset)); // decoding
            }
        }

        // textBody holds the text decoded by whichever branch ran.
        return new IMAPMail(mi, textBody.toString(), attachments);
    }

    /**
     * retrieve mail size
     */
    public String getMailSize() {
        // At least two lines are needed; the first line supplies the size.
        if (replyLines == null || replyLines.isEmpty()
                || replyLines.size() < 2)
            return null;

        String sizeLine = (String) replyLines.get(0);

        if (sizeLine != null && sizeLine.length() > 0) { // has first response line
            int beginI = sizeLine.indexOf("RFC822.SIZE")
                    + "RFC822.SIZE".length();
            StringBuffer sizeSB = new StringBuffer();
            // beginI + 1 skips the space after the keyword, and digits are collected until the
            // first non-digit, e.g. '* 1 FETCH (RFC822.SIZE 2048 ...' gives '2048', and no digits
            // give an empty string.
            for (int i = beginI + 1; i < sizeLine.length(); i++) {
                char c = sizeLine.charAt(i);
                if (Character.isDigit(c)) {
                    sizeSB.append(c);
                } else {
                    break;
                }
            }
            return sizeSB.toString();
        }
        return null;
    }

    /**
     * Parses a response line, or the last collected one if none is given
     * 
     * @param line
     *            the line to parse, may be null
     * @return the response result or a continuation marker
     */
    public String parse(String line) {
        String firstLine = null;
        String result = null;

        // With null, the last collected line is examined; Vector.lastElement throws when the
        // vector is empty, so at least one line must have been added.
        if (line == null) {
            firstLine = (String) replyLines.lastElement();
        } else {
            firstLine = line;
        }

        if (firstLine != null) {
            // An empty line is treated as more data to come.
            if (firstLine.length() == 0) {
                return IMAPConstants.CONTINUATION;
            }

            StringTokenizer st = new StringTokenizer(firstLine);

            String tag = st.hasMoreTokens() ? st.nextToken() : null;
            String respResult = st.hasMoreTokens() ? st.nextToken() : null;

            // The reply is complete only when the first token equals currentTag, and then the
            // second token, such as OK, NO or BAD, is returned; untagged lines like '* 5 EXISTS'
            // and one-token lines give CONTINUATION.
            if (tag != null && respResult != null) {
                if (tag.equals(currentTag)) {
                    result = respResult;
                } else {
                    result = IMAPConstants.CONTINUATION;
                }
            } else {
                result = IMAPConstants.CONTINUATION;
            }
        } else {
            // ERROR results only when the given line, or the last collected element, is null.
            result = IMAPConstants.ERROR;
        }
        return result;
    }

    /**
     * get mail content text
     * 
     * @exception Exception
     */
    String getMailText() throws Exception {
        // Follows the same scan as getIMAPMail but only fills textBody and collects no attachments
        // or signature.
        int count = replyLines.size() - 1;

        int i = 0;
        String line = null;
        String boundary = null;
        String encoding = "7bit";
        String charset = "us-ascii";
        do {
            line = (String) replyLines.get(++i);
        } while (!line.startsWith("Content-Type:") && i < count);
        if (i < count) {
            // A line above Content-Type longer than two characters is taken as a boundary marker;
            // otherwise the mail is handled as a single part.
            line = (String) replyLines.get(i - 1);
            if (line.length() > 2) {
                boundary = line.substring(2);
            }
            if (boundary == null) {
                line = (String) replyLines.get(i); // the Content-Type line
                if (line.contains("charset=")) {
                    charset = line.substring(line.indexOf("charset=")
                            + "charset=".length()).trim();
                    if (charset.startsWith("\"")) {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                }
                do {
                    line = (String) replyLines.get(++i);
                    if (line.startsWith("Content-Transfer-Encoding:")) {
                        encoding = line.substring(
                                "Content-Transfer-Encoding:"
                                        .length()).trim();
                        if (encoding.startsWith("\"")) {
                            encoding = encoding.substring(1,
                                    encoding.length() - 1);
                        }
                    }
                } while (!Utils.isEmptyString(line) && i < count);
                // Reaching the completion line before the blank line that ends the part headers
                // means there is no body, and a MairAdapterException is thrown.
                if (i == count)
                    throw new MairAdapterException(25);
                textBody = new StringBuffer();
                line = (String) replyLines.get(++i);
                while (!line.equals(")") && i < count) {
                    textBody.append(line).append("\r\n");
                    line = (String) replyLines.get(++i);
                }
                
                textBody = new StringBuffer().append(DecodeUtils.decode(textBody.toString(),
                        encoding, charset)); // decoding
            } else {
                // For a multipart mail, the first part's text goes into textBody without a
                // signature, and the returned index is not needed.
                retrieveMailContent(i - 2, boundary, false);
            }
        } else {
            // Without any Content-Type line, the body is every line from the one after the
            // response line up to ')', left undecoded.
            i = 0;
            textBody = new StringBuffer();
            line = (String) replyLines.get(++i); // the text follows the FETCH line
            while (!line.equals(")") && i < count) {
                textBody.append(line).append("\r\n");
                line = (String) replyLines.get(++i);
            }
        }

        if (textBody != null) {
            return textBody.toString();
        }

        return "";
    }

    /**
     * retrieve body and signature if they exist
     * 
     * @param currentLine
     *            current line pointer in.
     * @param boundary
     * @param hasSignature
     * @return int - current line pointer out;
     */
    private int retrieveMailContent(int currentLine, String boundary,
            boolean hasSignature) throws Exception {
        String line = null;
        String charset = "us-ascii";
        String encoding = "7bit";
        int i = currentLine;
        // The bound stops two lines before the end, so the scans do not run past the line before
        // the tagged completion.
        int count = replyLines.size() - 2;
        String startBoundary = "--" + boundary;
        String endBoundary = startBoundary + "--";
        // Advances to the opening boundary line, '--' plus the boundary, and then reads that
        // part's headers up to the blank line.
        do {
            line = (String) replyLines.get(++i);
        } while (!line.equals(startBoundary) && i < count);
        do {
            line = (String) replyLines.get(++i);
            if (line.startsWith("Content-Type:")) {
                if (line.contains("charset=")) {
                    charset = line.substring(line.indexOf("charset=")
                            + "charset=".length()).trim();
                    if (charset.startsWith("\"")) {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                }
            } else if (line.startsWith("Content-Transfer-Encoding:")) {
                encoding = line.substring(
                        "Content-Transfer-Encoding:".length())
                        .trim();
                if (encoding.startsWith("\"")) {
                    encoding = encoding.substring(1, encoding.length() - 1);
                }
            }
        } while (!Utils.isEmptyString(line) && i < count);
        textBody = new StringBuffer();
        line = (String) replyLines.get(++i);
        // Body lines run until the next part's start boundary or the closing boundary; i is left
        // on that boundary line for the caller.
        while (!(line.equals(startBoundary)) && !(line.equals(endBoundary))
                && i < count) {
            textBody.append(line).append("\r\n");
            line = (String) replyLines.get(++i);
        }

        // decoding
        String content = DecodeUtils.decode(textBody.toString(), encoding,
                charset);
        textBody = new StringBuffer().append(content);

        if (hasSignature) {
            // The signature is the following part: its headers are skipped up to the blank line,
            // and its lines are collected until the closing boundary.
            do {
                line = (String) replyLines.get(++i);
            } while (!Utils.isEmptyString(line) && i < count);
            signature = new StringBuffer();
            line = (String) replyLines.get(++i);
            while (!line.equals(endBoundary) && i < count) {
                signature.append(line).append("\r\n");
                line = (String) replyLines.get(++i);
            }
        }
        // Callers use this index as the starting point of the attachment search.
        return i;
    }

    /**
     * retrieve attachments and save them in AttachmentInfo objects
     * 
     * @param currentLine
     * @param boundary
     * @param f
     * @exception Exception
     */
    private void retrieveAttachments(int currentLine, String boundary,
            Filter f) throws Exception {
        String line = null;
        String charset = "us-ascii";
        String encoding = "7bit";
        int i = currentLine;
        int count = replyLines.size() - 2;
        String startBoundary = "--" + boundary;
        String endBoundary = startBoundary + "--";
        StringBuffer tmp;
        String filename = "";
        String plType = "";
        String contentType = "";
        // Starts with an empty list, so only this mail's parts end up in it.
        attachments.clear();
        do {
            // Per-part values are reset, so a part without its own headers uses us-ascii, 7bit and
            // an empty filename.
            filename = "";
            contentType = "";
            charset = "us-ascii";
            encoding = "7bit";
            // Scans forward to the part's start boundary; the reply must contain one after i.
            do {
                line = (String) replyLines.get(++i);
            } while (!line.equals(startBoundary));

            line = (String) replyLines.get(++i);
            // Part headers end at the first empty line.
            while (!Utils.isEmptyString(line) && i < count) {
                if (line.startsWith("Content-Disposition")) {
                    if (i < count) {
                        int next = i + 1;
                        String currLine = (String) replyLines.get(next);

                        while (Utils.isFoldedLine(currLine)) {
                            line += " " + currLine.trim();
                            next++;
                            currLine = (String) replyLines.get(next);
                        }

                        // The filename comes from the joined, folded Content-Disposition line and
                        // is decoded with decodeText.
                        filename = Utils.getFilenameFromDisposition(line);

                        if (filename != null) {
                            filename = DecodeUtils.decodeText(filename);
                        }

                        i = next - 1; // line pointer back to the last content
                        // line
                    }
                } else if (line.startsWith("Content-Type:")) {
                    int index = line.indexOf(";");

                    if (index == -1) { // no ";"
                        index = line.length();
                    }

                    // Takes the text between 'Content-Type:' and the first ';', e.g.
                    // 'Content-Type: application/pdf; name=x' gives application/pdf.
                    contentType = line.substring("Content-Type:"
                            .length(), index).trim();
                    if (line.contains("charset=")) {
                        charset = line.substring(line.indexOf("charset=")
                                + "charset=".length()).trim();
                        if (charset.startsWith("\"")) {
                            charset = charset.substring(1, charset.length()-1);
                        }
                    }
                } else if (line
                        .startsWith("Content-Transfer-Encoding:")) {
                    encoding = line.substring(
                            "Content-Transfer-Encoding:".length())
                            .trim();
                    if (encoding.startsWith("\"")) {
                        encoding = encoding.substring(1, encoding.length() - 1);
                    }
                }

                line = (String) replyLines.get(++i);
            }

            plType = "";
            if (filename.contains(".")) {
                // The extension after the last dot, e.g. report.final.pdf gives pdf; it stays
                // empty when there is no dot.
                plType = filename.substring(filename.lastIndexOf(".") + 1);
            }

            // A null filter keeps every part; otherwise Filter.match decides by filename, and
            // rejected parts are skipped to the next boundary.
            if (f == null || f.match(filename)) {
                tmp = new StringBuffer();
                line = (String) replyLines.get(++i);
                while (!line.equals(startBoundary) && !line.equals(endBoundary)
                        && i < count) {
                    tmp.append(line);
                    tmp.append("\r\n");
                    line = (String) replyLines.get(++i);
                }

                String content = tmp.toString();

                if (content == null)
                    throw new MairAdapterException(24);
                
                // A part is stored only when it has a filename, and its content is decoded with
                // the part's own encoding, charset and extension.
                if (filename.length() > 0) {
                    content = Utils.decode(content, encoding, charset, plType);

                    attachments.add(new AttachmentInfo(plType, contentType,
                            filename, content));
                }
            } else {
                do {
                    line = (String) replyLines.get(++i);
                } while (!line.equals(startBoundary)
                        && !line.equals(endBoundary) && i < count);
            }

            if (line.equals(startBoundary)) {
                // Stepping back one line lets the next pass's increment-first search land on this
                // start boundary again.
                i--; // line pointer back to startBoundary line
            }
        } while (!line.equals(endBoundary) && i < count);
    }

    /**
     * Debug information printed while logging level is Level.FINER
     */
    private String responseString() {
        // Joins all lines with CRLF for the FINER log output in getIMAPMail.
        StringBuffer res = new StringBuffer();

        for (int i = 0; i < replyLines.size(); i++) {
            res.append(replyLines.get(i)).append("\r\n");
        }

        return res.toString();
    }
}
