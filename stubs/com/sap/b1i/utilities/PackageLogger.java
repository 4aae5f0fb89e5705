/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.utilities;

import java.util.logging.Logger;

public class PackageLogger {
	/** A logger for the package, with its texts from the bundle of that name in the package. */
	public static Logger getLogger(String pkg, String bundle) {
		return Logger.getLogger(pkg, pkg + "." + bundle);
	}
}
