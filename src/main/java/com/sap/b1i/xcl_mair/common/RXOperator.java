/*
 * Regex operator that succeeds only when the whole text of the value matches the pattern held in
 * stuff.
 */
package com.sap.b1i.xcl_mair.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RXOperator extends AbstractOperator {

	public RXOperator(Comparable value) {
		super(value);
	}

	public boolean execute(Comparable value) {
		if (value == null) {
			return false;
		}
		// The pattern is compiled anew on every call, so an invalid pattern throws
		// PatternSyntaxException here, not at construction.
		Pattern p = Pattern.compile(stuff.toString());
		Matcher m = p.matcher(value.toString());
		return (m.matches());

	}

}
