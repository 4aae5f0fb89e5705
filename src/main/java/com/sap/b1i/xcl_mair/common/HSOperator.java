package com.sap.b1i.xcl_mair.common;

class HSOperator extends AbstractOperator {
	

	public HSOperator(Comparable value) {
		super(value);
	}

	@Override
	public boolean execute(Comparable value) {
		// "true" requires a non-blank value, "false" a blank one; anything else accepts all
		if (stuff != null) {
			if (stuff.toString().equalsIgnoreCase("true")) {
				return value != null && value.toString().trim().length() > 0;
			} else if (stuff.toString().equalsIgnoreCase("false")) {
				return value == null || value.toString().trim().length() == 0;
			}
		}
		return true;
	}

}
