/*
 * Delete request that collects message IDs in insertion order; setMsgID appends, so duplicates are
 * kept.
 */
package com.sap.b1i.xcl_mair.common;

import java.util.Collection;
import java.util.Vector;

public class DeleRequest implements ComRequest {
      private Vector msgIDs = new Vector();

      public void setMsgID(String msgID) {
    	  msgIDs.add(msgID);
      }
      
      public Collection getMsgIDs(){
    	  return msgIDs;
      }
}
