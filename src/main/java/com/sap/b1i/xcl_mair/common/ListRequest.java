/*
 * Holds the FilterManager that InboundPayloadParser fills from a List command.
 */
package com.sap.b1i.xcl_mair.common;

public class ListRequest implements ComRequest {

	private FilterManager fm;

	public FilterManager getFm() {
		return fm;
	}

	public void setFm(FilterManager fm) {
		this.fm = fm;
	}
}
