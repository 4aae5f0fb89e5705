/*
 * Reads connection settings once from a Properties object and exposes them through read-only
 * getters.
 */
package com.sap.b1i.xcl_mair.common;

import java.util.Properties;

public class ConnectParams {
	private String Host;
	private int Port;
	private String User;
	private String Password;
	private boolean UseSSL = false;

	public ConnectParams(Properties prps) {
		Host = prps.getProperty(Constants.AD_HOST);

		// An absent or empty port property leaves Port at 0; non-numeric text makes
		// Integer.valueOf throw NumberFormatException.
		String port = prps.getProperty(Constants.AD_PORT);
		if (port != null && port.length() > 0) {
			Port = Integer.valueOf(port);
		}

		User = prps.getProperty(Constants.AD_USER);
		Password = prps.getProperty(Constants.AD_PSWD);

		// UseSSL stays false unless the property is present; parseBoolean yields true only for
		// "true" in any letter case.
		String useSSL = prps.getProperty(Constants.AD_USESSL);
		if (useSSL != null && useSSL.length() > 0) {
			UseSSL = Boolean.parseBoolean(useSSL);
		}
	}

	public String getHost() {
		return Host;
	}

	public String getPassword() {
		return Password;
	}

	public int getPort() {
		return Port;
	}

	public String getUser() {
		return User;
	}

	public boolean getUseSSL() {
		return UseSSL;
	}

}
