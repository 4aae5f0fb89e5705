/*
 * Tests one mail header criterion against a list of operators, and every operator must accept the
 * value. Operators come from OperatorFactory through the constructor or addOperate. Empty values
 * add none, so a filter without operators accepts any non-null converted value. match first
 * converts Importance, Date and From values through Utils. For Attachment values containing the
 * delimiter, one passing name is enough.
 */
package com.sap.b1i.xcl_mair.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class HeaderFilter implements Filter{
  private String criteria;
  private List<Operator> operators = new ArrayList<Operator>();
  
  public HeaderFilter(String criteria, String op, String value) throws MairAdapterException {
    this.criteria = criteria;
    if(Utils.isEmptyString(value)) {
      return;
    }
    // A Date EQ whose value has at most ten characters becomes an inclusive GE and LE pair on the
    // same value. Longer values keep a plain EQ operator. Null operators returned by the factory
    // are skipped.
    if (Constants.Date.equalsIgnoreCase(criteria)
        && Constants.EQ.equalsIgnoreCase(op)
        && value.length() <= 10) {
      Operator oper = OperatorFactory.getOperator(criteria, Constants.GE, value);
      if(oper != null) {
        operators.add(oper);
      }
      oper = OperatorFactory.getOperator(criteria, Constants.LE, value);
      if(oper != null) {
        operators.add(oper);
      }
    } else {
      Operator oper = OperatorFactory.getOperator(criteria, op, value);
      if(oper != null) {
        operators.add(oper);
      }
    
    }
  }
  
  public HeaderFilter(String criteria) {
		this.criteria = criteria;
  }
  
  /**
   * Follows the same rules as the three-argument constructor, so one criterion can collect several
   * operators that all must pass.
   */
  public void addOperate(String op, String value) throws MairAdapterException {
    if(Utils.isEmptyString(value)) {
      return;
    }
    if (Constants.Date.equalsIgnoreCase(criteria) 
        && Constants.EQ.equalsIgnoreCase(op)
        && value.length() <= 10)
    {
      Operator oper = OperatorFactory.getOperator(criteria, Constants.GE, value);
      if(oper != null) {
        operators.add(oper);
      }
      oper = OperatorFactory.getOperator(criteria, Constants.LE, value);
      if(oper != null) {
        operators.add(oper);
      }
    } else {
      Operator oper = OperatorFactory.getOperator(criteria, op, value);
      if(oper != null) {
        operators.add(oper);
      }
    }
  }

  @Override
	public boolean match(TreeMap header) {
		// The header value is cast to String, so a map entry of another type throws
		// ClassCastException. A missing key gives null and therefore no match.
		Comparable hCont = (String) header.get(criteria);
		return match(hCont);
	}

	@Override
	public boolean match(Comparable hCont) {
		if (hCont == null) {
			return false;
		}
		if (Constants.Importance.equalsIgnoreCase(criteria)) {
			hCont = Utils.import2integer(hCont);
		} else if (Constants.Date.equalsIgnoreCase(criteria)) {
			hCont = Utils.parseFullString2Date(hCont.toString());
		} else if (Constants.From.equalsIgnoreCase(criteria)) {
			hCont = Utils.retrieveMailAddress(hCont.toString());
		}

		// A null result from any of the conversions also fails the match.
		if (hCont == null) {
			return false;
		}

		/*
		 * Several attachment names separated by the delimiter: one match is enough
		 */
		if (Constants.Attachment.equalsIgnoreCase(criteria)) {
			// For example, "a.pdf;b.txt" is checked as "a.pdf" and then "b.txt". A value without
			// the delimiter is checked whole below.
			String attachments = (String) hCont;
			if(attachments.contains(Constants.delimiter)) {
				String[] names = attachments.split(Constants.delimiter);
				for (int i = 0; i < names.length; i++) {
					if(operateAll(names[i])){
						return true;
					}
				}
				return false;	// No match
				
			}
		} 
		return operateAll(hCont);
	}

	/**
	 * Stops at the first operator that rejects the value; with no operators it returns true.
	 */
	private boolean operateAll(Comparable comparor) {
    for (Iterator<Operator> it = operators.iterator(); it.hasNext();){
        Operator opr = it.next();
        if(!opr.execute(comparor)) {
          return false;
        }
    }
		return true;
	}
	
  @Override
  public boolean isAttachmentFilter() {
    return Constants.Attachment.equalsIgnoreCase(criteria);
  }
  
  public boolean isContentFilter() {
	return Constants.Content.equalsIgnoreCase(criteria);
  }
}
