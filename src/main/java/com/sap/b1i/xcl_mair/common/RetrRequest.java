/*
 * Retrieval request that collects message IDs, each with a remove flag and an attachment mode, in
 * insertion order. Entries are only appended, so the same ID added twice appears twice, and
 * getMsgIDs returns the Vector field itself rather than a copy.
 */
package com.sap.b1i.xcl_mair.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

public class RetrRequest implements ComRequest {

	private Vector msgIDContainer = new Vector();

	/**
	 * Non-static inner entry; when not given, attachMode defaults to the string "true" and remove
	 * defaults to false.
	 */
	public class msgIDEntry implements Serializable {

		private String msgID;

		private boolean remove;
		
		private String attachMode = "true";

		public msgIDEntry(String msgID, boolean remove) {
			this(msgID, remove, "true");
		}
		
		public msgIDEntry(String msgID, boolean remove, String attachMode) {
			this.msgID = msgID;
			this.remove = remove;
			this.attachMode = attachMode;
		}
		
		public String getAttachMode() {
			return attachMode;
		}
		
		public void setAttachMode(String attachMode) {
			this.attachMode = attachMode;
		}

		public String getMsgID() {
			return msgID;
		}

		public boolean isRemove() {
			return remove;
		}

		public msgIDEntry(String msgID) {
			this(msgID, false);
		}

	}

	public void setMsgID(String msgID, boolean remove) {
		msgIDContainer.add(new msgIDEntry(msgID, remove));
	}
	
	public void setMsgID(String msgID, boolean remove, String attachMode) {
		msgIDContainer.add(new msgIDEntry(msgID, remove, attachMode));
	}

	public Collection getMsgIDs() {
		return msgIDContainer;
	}

}
