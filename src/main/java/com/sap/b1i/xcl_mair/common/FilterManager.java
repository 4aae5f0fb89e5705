/*
 * Holds a chain of filters, one per criteria name, and tests a header map against all of them.
 * Callers build the chain with addFilter, which also raises the attachment and content flags, and
 * then call filter for each header. The whole manager is serializable, so a configured chain can
 * be passed on.
 */
package com.sap.b1i.xcl_mair.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

public class FilterManager implements Serializable {

  public static FilterManager getInstance() {
    return new FilterManager();
  }
  
  /**
   * Keyed by criteria, so a TreeMap visits filters in sorted criteria order.
   */
  private TreeMap<String, Filter> filterChain = new TreeMap<String, Filter>();
  private boolean hasAttachFilter = false;
  private boolean hasContentFilter = false;
  
  public FilterManager() {
  }
  
  public boolean hasContentFilter() {
	return hasContentFilter;
  }
  
  public void setHasContentFilter(boolean hasContentFilter) {
	this.hasContentFilter = hasContentFilter;
  }

public boolean hasAttachFilter() {
	return hasAttachFilter;
  }
	  
public void setHasAttachFilter(boolean hasAttachFilter) {
	this.hasAttachFilter = hasAttachFilter;
  }
  
  /**
   * Acts as a logical AND: it stops at the first filter that rejects, and an empty chain accepts
   * every header.
   */
  public boolean filter(TreeMap header) {
    if(!filterChain.isEmpty()) {
      Iterator keys = filterChain.keySet().iterator();
      while(keys.hasNext()){
        Filter f = filterChain.get(keys.next());
        if(!f.match(header)) {
          return false;
        }
      }
    }
    return true;
  }
  
  public void addFilter(String criteria, String op, String value) throws MairAdapterException {
    // A second condition on the same criteria is added to its existing filter instead of replacing
    // it.
    HeaderFilter f = (HeaderFilter) filterChain.get(criteria);
    if(f == null) {
      f = new HeaderFilter(criteria, op, value);
      filterChain.put(criteria, f);
    } else{
        f.addOperate(op, value);
    }
    
    // Attachment ?
    if(f.isAttachmentFilter()) {
      setHasAttachFilter(true);
    }
    
    // Content ? 
    if (f.isContentFilter()) {
    	setHasContentFilter(true);
    }
    
  }
  
  public void clear() {
    filterChain.clear();
  }
}
