/*
 * Stand-in for the AppServer of com.galaxy.framework, an outside framework that no registry serves.
 * Only the member that the back end calls: getParam reads the settings file of the working folder.
 */
package com.galaxy.framework.server.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class AppServer {
	public static final String SETTINGS_FILE = "settings.properties";

	/**
	 * Value of a setting of settings.properties in the working folder
	 * @param name
	 * @return the value, or null where the setting or the file is missing
	 */
	public static String getParam(String name) {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(SETTINGS_FILE)) {
			settings.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return settings.getProperty(name);
	}
}
