/*
 * Serializable test applied to a header map or a single comparable value.
 */
package com.sap.b1i.xcl_mair.common;

import java.io.Serializable;
import java.util.TreeMap;

public interface Filter extends Serializable{

  
  boolean match(TreeMap header);
  
  boolean match(Comparable value);
  
  boolean isAttachmentFilter();
}
