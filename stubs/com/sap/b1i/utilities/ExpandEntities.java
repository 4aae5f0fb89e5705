/* Stand-in for the B1i engine, which is SAP's and not to be had: only what MAIR calls. */
package com.sap.b1i.utilities;

public class ExpandEntities {
	/** XML's special characters as entities. */
	public static String expandEntities(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': res.append("&amp;"); break;
			case '<': res.append("&lt;"); break;
			case '>': res.append("&gt;"); break;
			case '"': res.append("&quot;"); break;
			case '\'': res.append("&apos;"); break;
			default: res.append(c);
			}
		}
		return res.toString();
	}
}
