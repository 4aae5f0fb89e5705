/*
 * Greater-than operator, returning true when the argument exceeds the stored operand.
 */
package com.sap.b1i.xcl_mair.common;

class GTOperator extends AbstractOperator {

	public GTOperator(Comparable value) {
		super(value);
	}

	@Override
	public boolean execute(Comparable value) {
		if (value == null) {
			return false;
		}
		// With stored 5 and argument 7, compareTo gives a negative value, so the result is true.
		return stuff.compareTo(value) < 0;
	}

}
