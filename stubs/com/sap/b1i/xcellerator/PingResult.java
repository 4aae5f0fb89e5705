/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.xcellerator;

public class PingResult {
	private boolean result;
	private String resultTxt;

	public PingResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return result;
	}

	public String getResultTxt() {
		return resultTxt;
	}

	public void setResultTxt(String resultTxt) {
		this.resultTxt = resultTxt;
	}
}
