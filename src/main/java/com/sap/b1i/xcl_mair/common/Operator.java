/*
 * Serializable predicate over a Comparable, implemented by the comparison and regex operators.
 */
package com.sap.b1i.xcl_mair.common;

import java.io.Serializable;

public interface Operator extends Serializable {
	public boolean execute(Comparable value);
}
