/*
 * Regex operator that succeeds when the pattern occurs anywhere in the value's text.
 */
package com.sap.b1i.xcl_mair.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RXOperator2 extends AbstractOperator {

	public RXOperator2(Comparable value) {
		super(value);
	}

	public boolean execute(Comparable value) {
		if (value == null) {
			return false;
		}
		//Use the MULTILINE option to handle carriage return.
		Pattern p = Pattern.compile(stuff.toString(), Pattern.MULTILINE);
		// With MULTILINE, ^ and $ also anchor at each line terminator, so ^Total can match a line
		// in the middle of the body.
		Matcher m = p.matcher(value.toString());
		return (m.find());

	}

}
