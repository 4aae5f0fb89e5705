/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.utilities;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The texts of the ResourceBundle that it is named for, by error index. */
public class ExeMessageProvider {
	private String bundleName;

	public ExeMessageProvider(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getText(int index) {
		try {
			return ResourceBundle.getBundle(bundleName).getString(Integer.toString(index));
		} catch (MissingResourceException e) {
			return bundleName + " " + index;
		}
	}
}
