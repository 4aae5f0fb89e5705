/*
 * Tests whether a value is less than or equal to stuff; a null value never matches.
 */
package com.sap.b1i.xcl_mair.common;

class LEOperator extends AbstractOperator {

	public LEOperator(Comparable value) {
		super(value);
	}

	public boolean execute(Comparable value) {
		if (value == null) {
			return false;
		}
		return (stuff.compareTo(value) >= 0);
	}
}
