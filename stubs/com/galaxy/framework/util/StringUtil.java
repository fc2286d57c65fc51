/*
 * Stand-in for the StringUtil of com.galaxy.framework, an outside framework that no registry serves.
 * Only the member that the back end calls.
 */
package com.galaxy.framework.util;

public final class StringUtil {

	/**
	 * @return value, or defaultValue where value is null
	 */
	public static String nvl(String value, String defaultValue) {
		return value != null ? value : defaultValue;
	}
}
