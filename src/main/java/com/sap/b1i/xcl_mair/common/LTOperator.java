/*
 * Tests whether a value is strictly less than stuff; a null value never matches.
 */
package com.sap.b1i.xcl_mair.common;

class LTOperator extends AbstractOperator {

	public LTOperator(Comparable value) {
		super(value);
	}

	public boolean execute(Comparable value) {
		if (value == null) {
			return false;
		}
		return (stuff.compareTo(value) > 0);
	}
}
