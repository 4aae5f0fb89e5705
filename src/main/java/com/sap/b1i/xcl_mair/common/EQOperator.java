/*
 * Equality operator: true when the stored operand compares equal to the argument.
 */
package com.sap.b1i.xcl_mair.common;

class EQOperator extends AbstractOperator {

	public EQOperator(Comparable value) {
		super(value);
	}

	@Override
	public boolean execute(Comparable value) {
		if (value == null) {
			return false;
		}
		return stuff.compareTo(value) == 0;
	}

}
