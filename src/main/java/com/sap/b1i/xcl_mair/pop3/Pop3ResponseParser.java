/*
 * Turns a POP3 message that is already split into lines into either its decoded text body or an
 * XML fragment holding that body and its decoded attachments. parse finds the top-level
 * Content-Type header and takes one of three paths: no header, a single-part body, or a multipart
 * body. On the multipart path the boundary drives retrieveMailContent for the first part and then
 * retrieveAttachments for the remaining parts. The helpers share the line array by index: each
 * takes a start index and advances it with pre-increment. retrieveMailContent returns the boundary
 * line where it stopped, so the next step can resume from there. The body, signature and
 * attachment list are held in instance fields that toXMLString reads at the end.
 */
package com.sap.b1i.xcl_mair.pop3;

import com.sap.b1i.utilities.ExpandEntities;
import com.sap.b1i.xcl_mair.common.AttachmentInfo;
import com.sap.b1i.xcl_mair.common.DecodeUtils;
import com.sap.b1i.xcl_mair.common.Filter;
import com.sap.b1i.xcl_mair.common.MairAdapterException;
import com.sap.b1i.xcl_mair.common.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Results are held in fields, and textBody starts empty; the text paths append to whatever it
 * already holds.
 */
public class Pop3ResponseParser
{
    private String[] replyLines;
    private StringBuffer textBody = new StringBuffer(); 
    /**
     * Stays null unless the first part is itself multipart, in which case retrieveMailContent
     * fills it from that nested part's second part.
     */
    private StringBuffer signature = null;
    /**
     * Holds AttachmentInfo entries; it is cleared at the start of retrieveAttachments and read by
     * toXMLString.
     */
    private List attachments = new ArrayList();
    
    public Pop3ResponseParser(String[] pop3Response){
        this.replyLines =pop3Response;
    }
    
    /**
     * Reads the body part that follows the first line equal to --boundary after currentLine,
     * decodes it by its own charset and transfer encoding, and returns the index of the line that
     * ended it. With hasSignature, the part after the body is read as the signature up to
     * --boundary--, and the returned index points at that closing line.
     */
    private int retrieveMailContent(int currentLine, String boundary,boolean hasSignature) throws Exception{
        String line = null;
        // These defaults apply when the part headers name no charset or encoding.
        String charset ="us-ascii";
        String encoding="7bit";
        int i=currentLine;
        // This is the index of the last line, and loops stop there; with ten lines, for example,
        // index 9 is never taken as body.
        int count = (replyLines.length-1);
        String startBoundary = "--"+boundary;
        String endBoundary = startBoundary +"--";
         
        do
        {
            // Because of the pre-increment, the line at currentLine itself is never tested, which
            // is why parse passes the index just before the boundary.
            line = replyLines[++i];
        }while(!line.equals(startBoundary)&&i<count);
		
		// Header lines are trimmed and scanned until the first line Utils.isEmptyString accepts,
		// so a line of spaces also ends the headers.
		do {
            line = replyLines[++i].trim();
            if(line.startsWith("Content-Type:")){
                // A charset on a folded continuation line is taken from the next line, and that
                // line is then consumed.
                if(!line.contains("charset=") && replyLines[i+1].contains("charset="))
                    line = replyLines[++i];
                if(line.contains("charset=")){
                    charset = line.substring(line.indexOf("charset=")+"charset=".length()).trim();
                    // Drops the first and last character, so charset="utf-8" yields utf-8.
                    if(charset.startsWith("\"")) 
                        charset = charset.substring(1,charset.length()-1);                    
                }
            }
            else if(line.startsWith("Content-Transfer-Encoding:"))
            {
                encoding = line.substring("Content-Transfer-Encoding:".length()).trim();
                
                if(encoding.startsWith("\"")) encoding = encoding.substring(1,encoding.length()-1);
            }
         }while(!Utils.isEmptyString(line)&&i<count);
            
         // The line after the blank line is the first body line.
         line = replyLines[++i];
         
         // The body ends at the next opening or closing boundary, and each kept line gets its CRLF
         // back.
         while(!line.equals(startBoundary)&&!line.equals(endBoundary)&&i<(count))
         {
            textBody.append(line).append("\r\n");
            line = replyLines[++i];         
         }
         // The whole joined body is decoded at once, not line by line, and the result replaces
         // textBody.
         String content = DecodeUtils.decode(textBody.toString(),encoding,charset);
         textBody = new StringBuffer(content);
         if(hasSignature){
            do
             {
                 // Skips the signature part's headers up to its blank line; the line that stopped
                 // the body loop is the boundary opening that part.
                 line = replyLines[++i];
             }while(!Utils.isEmptyString(line)&&i<count);
             
             signature = new StringBuffer();
             line = replyLines[++i];
             // Only the closing nested boundary ends the signature, so a further opening boundary
             // line would be taken as content.
             while(!line.equals(endBoundary)&&i<(count))
            {
                signature.append(line).append("\r\n");
                line = replyLines[++i];
            }                               
            return i;
         }
         else
            return i;
    }
        
                        
    /**
     * Walks each part after currentLine that is framed by --boundary, reading its filename,
     * content type, charset and encoding, and adds a decoded AttachmentInfo for each part that has
     * a filename and passes filter. It stops at --boundary-- or at the last line.
     */
    private void retrieveAttachments(int currentLine, String boundary, Filter filter) throws Exception
    {
        String line = null;
        int i=currentLine;
        int count = (replyLines.length-1);
        String startBoundary = "--"+boundary;
        String endBoundary = startBoundary +"--";
         
        // Clearing makes the list reflect only this call.
        attachments.clear();

        do
        {
            // Values are reset for each part, so one part's charset or encoding never carries into
            // the next.
            String filename ="";
            String contentType="";
            String charset ="us-ascii";
            String encoding="7bit";

            do
            {
                // The bounds checks stop the search at the array end when no further boundary
                // exists, and line then keeps its last value.
                if(i+1 < replyLines.length)
                    line = replyLines[++i];
            }while(!line.equals(startBoundary)&&i+1 < replyLines.length);

            if(i+1 < replyLines.length)
                line = replyLines[++i].trim(); 
		
            // read the part headers up to the first empty line
            while(!Utils.isEmptyString(line)&&i<count)
            {
                if(line.startsWith("Content-Disposition")){
                    // The filename may sit on a folded next line; that line is consumed only when
                    // it holds filename=, otherwise it is read again as the next header.
                    if(!line.contains("filename=")){
                        line = replyLines[i+1];
                        if(line.contains("filename=")) {
                            i++;
                            filename = Utils.getFilenameFromDisposition(line);
                        }
                    } else{
                        filename = Utils.getFilenameFromDisposition(line); 
                    }
                    if(filename != null)
                    	filename = DecodeUtils.decodeText(filename);
                }
                else if(line.startsWith("Content-Type:"))
                {
                    // The content type is the text between the header name and the first
                    // semicolon, so "Content-Type: application/pdf; name=a.pdf" gives
                    // application/pdf.
                    int index = line.indexOf(";");
                    if(index == -1) index = line.length();
                    contentType = line.substring("Content-Type:".length(),index).trim();
                    if(!line.contains("charset=")){
                        line = replyLines[i+1];
                        if(line.contains("charset=")) {
                            i++;
                            charset = line.substring(line.indexOf("charset=")+"charset=".length()).trim();
                                    
                            if(charset.startsWith("\"")) 
                                charset = charset.substring(1,charset.length()-1);                    
                        }
                    }
                    else{
                        charset = line.substring(line.indexOf("charset=")+"charset=".length()).trim();
                        if(charset.startsWith("\"")) 
                            charset = charset.substring(1,charset.length()-1);
                     }                                       
                }
                else if(line.startsWith("Content-Transfer-Encoding:"))
                {
                    encoding = line.substring("Content-Transfer-Encoding:".length()).trim();
                    if(encoding.startsWith("\"")) 
                        encoding = encoding.substring(1,encoding.length()-1);                        
                }
                line = replyLines[++i].trim();
            }
            String plType ="";
            // plType is the text after the last dot, so report.v2.pdf gives pdf; with no dot it
            // stays empty.
            if(filename.contains(".")){ plType = filename.substring(filename.lastIndexOf(".")+1); }
                
            // The body of a rejected part is skipped up to the next boundary without being stored.
            if(filter!=null&&!filter.match(filename)){
                do{
			        if(i<(replyLines.length-1))
                        line = replyLines[++i];
                    }while(!line.equals(startBoundary)&&!line.equals(endBoundary)&&i<count);
			}
			else
			{
                StringBuffer tmp = new StringBuffer();
                
	            if(i<(replyLines.length-1))
                    line = replyLines[++i];            
                    
                while(!line.equals(startBoundary)&&!line.equals(endBoundary)&&i<count)
                {
                    tmp.append(line).append("\r\n");
                    line = replyLines[++i];
                }            
                String content = tmp.toString();
                                    
                if(content==null) 
                    throw new MairAdapterException(24);
                                   
                // Only named parts become attachments, and Utils.decode also receives the
                // extension.
                if(filename.length()>0){                                        
                    content = Utils.decode(content,encoding,charset,plType);                                        
                    attachments.add(new AttachmentInfo(plType,contentType,filename,content));
                }
            }
            // Stepping back one line lets the pre-incrementing boundary search at the top of the
            // loop land on this opening boundary again.
            if(line.equals(startBoundary)) i--;
        }while(!line.equals(endBoundary)&&i<(count));
    }

    /**
     * Returns the decoded text body alone when plainTextOnly is true, otherwise the XML from
     * toXMLString with attachments chosen by filter. Every scan here pre-increments from 0, so
     * element 0 is never examined.
     */
    public String parse(Filter filter,boolean plainTextOnly) throws Exception
    {
            int currentLine = 0;
            String line;
            String tBoundary=null,boundary=null,startBoundary=null;
            
            int count = (replyLines.length-1);
            // Looks for the first top-level Content-Type header; reaching the last index counts as
            // not found.
            do
            {
                line = replyLines[++currentLine];
            }while(!line.startsWith("Content-Type:")&&currentLine < count);
            
            if(currentLine == count)
            {
                // no Content-Type header: plain body after the headers
                textBody = new StringBuffer();
                currentLine = 0;
                // On this path the body starts after the blank line that follows the From: header,
                // and it is not decoded.
                do
                {
                    line = replyLines[++currentLine];
                }while(!line.startsWith("From:"));
                
                do
                {
                    line = replyLines[++currentLine];
                }while(!Utils.isEmptyString(line));
                
                line = replyLines[++currentLine];
                // Copies lines up to, but not including, the last element.
                while(currentLine < count)
                {
                    textBody.append(line).append("\r\n");
                    line = replyLines[++currentLine];
                }
            }else                                
            {
				// tmpLine searches ahead, so currentLine moves only when a boundary parameter is
				// found before the last line.
				int tmpLine = currentLine;
				while(!line.contains("boundary=")&&tmpLine < count) {line = replyLines[++tmpLine];}                                                        
				if(tmpLine < count) 
                {
					currentLine = tmpLine;
					tBoundary = line.substring(line.indexOf("boundary=")+"boundary=".length());
                    // Any quote causes the first and last character to be stripped, so
                    // boundary="abc" gives abc.
                    if(tBoundary.contains("\"")) 
						tBoundary = tBoundary.substring(1,tBoundary.length()-1);
                    startBoundary = "--"+tBoundary;
				}                
                              
                if(tBoundary != null)
                {
                    // Moves to the first opening outer boundary, where the first part starts.
                    do
                    {
                        line = replyLines[++currentLine];
                    }while(!line.equals(startBoundary));
                    
                    // Kept one line before the boundary because retrieveMailContent pre-increments
                    // before comparing.
                    int cstartIndex = currentLine-1;
                    // Reads the first part's headers; a boundary= there means the first part is
                    // itself multipart with its own boundary.
                    do
                    {
                        line = replyLines[++currentLine];
                        if(line.contains("boundary=")){
                            boundary=line.substring(line.indexOf("boundary=")+"boundary=".length()).trim();
                            if(boundary.startsWith("\"")) boundary = boundary.substring(1,boundary.length()-1);                            
                        }
                    }while(!Utils.isEmptyString(line));
                    
                    // Without a nested boundary the first part is the text body; with one, the
                    // nested part's first and second parts become the body and the signature.
                    if(boundary == null)
                        currentLine =retrieveMailContent(cstartIndex,tBoundary,false);
                    else
                        currentLine =retrieveMailContent(currentLine,boundary,true);                   	
					
                    // The attachment search starts one line before the index retrieveMailContent
                    // returned, so that boundary line is tested again.
                    if(plainTextOnly==false)
                        retrieveAttachments(currentLine-1, tBoundary, filter);
				}
                else
                {
                    // For a single-part message with a Content-Type, charset and encoding come
                    // from any header line before the first blank line.
                    String charset ="us-ascii", encoding="7bit";
                    currentLine = 0;
                    do
                    {
                        line = replyLines[++currentLine];
                        if(line.contains("charset=")){
                            charset = line.substring(line.indexOf("charset=")+"charset=".length()).trim();
                            if(charset.startsWith("\"")) charset = charset.substring(1,charset.length()-1);
                        }
                        else if(line.startsWith("Content-Transfer-Encoding:"))
                            encoding = line.substring("Content-Transfer-Encoding:".length()).trim();
                    }while(!Utils.isEmptyString(line));
                        
                    line = replyLines[++currentLine];
                    while(currentLine < count)
                    {
                        textBody.append(line).append("\r\n");
                        line = replyLines[++currentLine];
                    }
                    // The whole body is decoded at once with the values found in the headers.
                    textBody = new StringBuffer(DecodeUtils.decode(textBody.toString(),encoding,charset));
                }
            }

        if(plainTextOnly==false)
            return toXMLString();
        else
        {
            if(textBody==null)
                return "";
            else
                return textBody.toString();
        }
    }
   
    /**
     * Builds a TextBody element from the body after ExpandEntities.expandEntities, followed by
     * each attachment's own XML in list order; the result has no single enclosing root element.
     */
    private String toXMLString()  throws UnsupportedEncodingException
    {

        StringBuffer res = new StringBuffer();
      
        res.append("<TextBody>");
        res.append(ExpandEntities.expandEntities(textBody.toString()));
        res.append("</TextBody>");
        
        if(attachments!=null){
            for(int i=0;i < attachments.size(); i++){
                res.append(((AttachmentInfo)attachments.get(i)).toXML());
            }
        }
        return res.toString();
    }
    
    /**
     * Rejoins every response line with a CRLF after each one, including the last.
     */
    private String parsingString(){
        StringBuffer res = new StringBuffer();
        for(int i =0; i< replyLines.length;i++){
            res.append(replyLines[i]).append("\r\n");  
        }
        return res.toString();
    }
}
