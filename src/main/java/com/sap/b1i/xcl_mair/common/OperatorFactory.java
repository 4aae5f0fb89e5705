/*
 * Turns a filter criterion, an operator code and a comparand string into an Operator. Date and
 * Importance comparands are first converted by Utils into comparable values, while every other
 * criterion compares the raw string. Operator codes are matched case-insensitively, and an unknown
 * code raises error 21.
 */
package com.sap.b1i.xcl_mair.common;

public class OperatorFactory {

	public static Operator getOperator(String criteria, String op, String comparee) throws MairAdapterException {
		Comparable compStuff = comparee;
		// build extra stuff for Date
		if ("Date".equalsIgnoreCase(criteria)) {
			compStuff = Utils.parse2Date(comparee, op);
		}
		// build extra stuff for "Importance"
		else if ("Importance".equalsIgnoreCase(criteria)) {
			compStuff = Utils.import2integer(comparee);
		}
		// This check runs after the Date and Importance conversions, so those conversions run even
		// for an empty comparand; a null or empty comparand yields null instead of an operator.
		if (comparee == null || comparee.length() == 0) {
			return null;
		}
		if ("EQ".equalsIgnoreCase(op)) {
			return new EQOperator(compStuff);
		} else if ("GT".equalsIgnoreCase(op)) {
			return new GTOperator(compStuff);
		} else if ("LT".equalsIgnoreCase(op)) {
			return new LTOperator(compStuff);
		} else if ("GE".equalsIgnoreCase(op)) {
			return new GEOperator(compStuff);
		} else if ("LE".equalsIgnoreCase(op)) {
			return new LEOperator(compStuff);
		} else if ("HS".equalsIgnoreCase(op)) {
			return new HSOperator(compStuff);
		} else if ("RX".equalsIgnoreCase(op)) {
			// "Content" is searched anywhere in the text, other criteria must match fully.
			if ("Content".equalsIgnoreCase(criteria)) {
				return new RXOperator2(compStuff);
			} else {
				return new RXOperator(compStuff);
			}
		} else {
			throw new MairAdapterException(21);
		}

	}
}
