package com.sap.b1i.xcl_mair.pop3;

	/**
	 * This class implements all status information received from a POP3 server 
	 * answer line, mail size, mail identifier or unique id.
	 */
	
	public final class Pop3ReplyInfo 
	{
		public int number;
		public int size ;
		public String identifier;
        
		public Pop3ReplyInfo() {
			size = 0;
			number = 0;
			identifier = null;
		}
        
		public Pop3ReplyInfo(int num, int octets) {
			number = num;
			size = octets;
			identifier = null;
		}
        
		public Pop3ReplyInfo(int num, String uid) {
			number = num;
			size = -1;
			identifier = uid;
		}
    	
		public String toString()
		{
			String replyInfo;
			if ( size == -1 )
				replyInfo = "no.=" + number + ";id=" + identifier;
			else
				replyInfo = "no.=" + number + ";size=" + size;
				
			return replyInfo;
		}
	}
