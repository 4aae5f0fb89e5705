package com.sap.b1i.xcl_mair.pop3;

import com.sap.b1i.xcl_mair.common.MairAdapterException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class implements the low-level base functionality for a POP3 connection 
 * and supports SSL connections.
 */
public class Pop3Connection {
	
	// socket connection
	private Socket connection = null;
	
	/** The connection's input stream for reading the reply from the server. */
	private InputStream input = null;
	/** The connection's output stream for sending commands to the server. */
	private OutputStream output = null;
	
	/** The state of this POP3 connection. */
	private int pop3State = Pop3Constants.STATE_DISCONNECTED;
	
	/** The writer created for the output stream. */
	private BufferedWriter writer = null;
	
	/** The reader created for the input stream. */
	private BufferedReader reader = null;
	
	/** The lines of the last reply. */
	private Vector replyLines;

	/** The last reply code. */
	private int replyCode = -1;
	
	/** The last reply line (first line of the response).*/
	private String lastReplyLine;
	
	/**
	 * A single buffer is reused for every command and cleared at the start of sendCommand.
	 */
	private StringBuffer commandBuffer ;
	
	protected String host;
    protected int port = Pop3Constants.DEFAULT_PORT;
    
    /**
     * Reflects only a local close. A connection dropped by the server still counts as connected
     * until a read fails.
     */
    protected boolean isConnected() {
		if(connection != null && !connection.isClosed()) {
				return true;
		}else
		{
			return false;
		}
    }
    /**
     * Connects to the specified host.
     * @param host The POP3 server host to open a connection to.
     * @param port The POP3 server port to open a connection to.
     * @param useSSL Whether the connection uses SSL.
     * @throws MairAdapterException The connection could not be opened.
     */
    protected void open(String host,int port,boolean useSSL) throws MairAdapterException {
		this.host = host;
		this.port = port;
		
		// Each open starts with fresh reply and command buffers.
		replyLines = new Vector();
		commandBuffer = new StringBuffer();
        
		try {
            // Create socket connection.
            connection = new Socket(host, port);
			if (useSSL)
			{
				SSLSocketFactory ssf = (SSLSocketFactory)SSLSocketFactory.getDefault();
				// Wraps the already connected plain socket. The true flag makes closing the SSL
				// socket also close the plain one.
				SSLSocket sslSocket = (SSLSocket)ssf.createSocket(connection,host,port,true);
				SSLParameters sslParams = sslSocket.getSSLParameters();
				sslParams.setEndpointIdentificationAlgorithm("HTTPS"); // the certificate must name the host
				sslSocket.setSSLParameters(sslParams);
				connection = sslSocket;
			}
			
        	input = connection.getInputStream();
	        output = connection.getOutputStream();
	        
	        // Create reader and writer.
	        reader = new BufferedReader(new InputStreamReader(input, Pop3Constants.DEFAULT_ENCODING));
	        writer = new BufferedWriter(new OutputStreamWriter(output, Pop3Constants.DEFAULT_ENCODING));
	        
	        // The greeting is read here so that the first command's reply is not confused with it.
	        // For SSL the handshake happens on this first read.
	        getReply();
		} catch(Exception e) {
			throw new MairAdapterException(e);
		}
        
        // Reached only when connect and greeting succeed. Every failure before this is thrown as
        // MairAdapterException.
        pop3State = Pop3Constants.STATE_AUTHORIZATION;
    }

    /**
     * Sends a POP3 command to the server.
     */
    public int sendCommand(String command, String args) throws MairAdapterException {
   		commandBuffer.setLength(0);
		commandBuffer.append(command);
		
		if(args != null)
		{
			commandBuffer.append(' ');
			commandBuffer.append(args);
		}
		
		commandBuffer.append(Pop3Constants.EOL);
		
		try {
			writer.write(commandBuffer.toString());
			writer.flush();
			// A reply that starts with neither OK nor ERROR raises a RuntimeException, which
			// passes through unwrapped.
			getReply();
		} catch(IOException e) {
			throw new MairAdapterException(e);
		}
		
		return replyCode;
    }

    public int sendCommand(String command) throws MairAdapterException {
        return sendCommand(command, null);
    }
    
   
    /**
     * Gets the reply from the server and stores the reply lines and the reply code
     * in the instance variables of this connection.
     */
    protected void getReply() throws IOException {
		// we got to reset all vars, because they may have old values
		replyLines.setSize(0);
		replyLines.clear();
		
		// Clearing first means a failed read leaves no lines from the previous reply.
		String line = reader.readLine();
		
		if(line == null) {
			// A null line means the server closed the stream.
			throw new EOFException("Connection closed without indication.");
        }
		
		// now get the replycode and multiline size
		if(line.startsWith( Pop3Constants.OK))  {
			replyCode = Pop3Constants.OK_CODE;
		} else if(line.startsWith(Pop3Constants.ERROR)) {
			replyCode = Pop3Constants.ERROR_CODE;
		} else {
			// Strange server response.
			throw new RuntimeException("Received invalid POP3 protocol response from server.");
		}
		
		replyLines.addElement(line);
		lastReplyLine=line;
    }

    
	/**
	 * The terminating "." line is stored too, so it is the last entry. End of stream also stops
	 * the loop, without an error.
	 */
	public void getAdditionalReply() throws MairAdapterException
	{
		try {
			for(String line = reader.readLine(); line != null; line = reader.readLine())
			{
				replyLines.addElement(line.startsWith("..") ? line.substring(1) : line); // a leading dot is doubled by the server
			
				// check for EOF (single dot)
				if(line.equals("."))
				{
					// The check uses the raw line, so a stuffed ".." line never ends the reply.
					break;
				}
			}
		} catch(IOException e) {
			throw new MairAdapterException(e);
		}
	}
	/**
	 * Returns a copy; later replies do not change the array.
	 */
	public String[] getReplyStrings(){
		String[] lines = new String[replyLines.size()]; 
		replyLines.copyInto(lines);
		return lines;
	}
	
	public String getReplyString()
	{
		StringBuffer buffer = new StringBuffer(512);

		for(Enumeration en = replyLines.elements(); en.hasMoreElements();) {
			buffer.append(en.nextElement());
			buffer.append(Pop3Constants.EOL);
		}
		
		return buffer.toString();
	}
	

	/**
     * Sets the state of the Pop3Connection.
     */
    public void setPop3State(int state) {
        pop3State = state;
    }
    
    /**
     * Gets the state of the Pop3Connection.
     */
    public int getPop3State() {
        return pop3State;
    }
    
    public void close() throws MairAdapterException {
		try {
			if(isConnected()) {
			    connection.close();
			    input.close();
			    output.close();
			}
		} catch(IOException e) {
			throw new MairAdapterException(e);
		}
		
		// assign all relevant connection fields to null
		connection = null;
		input = null;
		output = null;
		replyCode = -1;
    }
    
    public String getLastReplyLine() {
		return lastReplyLine;
	}
	public Vector getReplyLines() {
		return replyLines;
	}
	public BufferedReader getReader() {
		return reader;
	}
	public int getReplyCode() {
		return replyCode;
	}
	
	
}
