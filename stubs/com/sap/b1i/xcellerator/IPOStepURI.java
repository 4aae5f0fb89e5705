/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.xcellerator;

public interface IPOStepURI {
}
