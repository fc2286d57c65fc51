package com.zenbetra.db;

import com.galaxy.framework.server.util.AppServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Provides the connections to the database named in the settings (DB_URL, DB_USER, DB_PASSWORD)
 */
public final class DBPool {

	/**
	 * Each call opens a new connection through DriverManager; the caller owns it and must close
	 * it.
	 */
	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(AppServer.getParam("DB_URL"), AppServer.getParam("DB_USER"),
				AppServer.getParam("DB_PASSWORD"));
	}

	/**
	 * close the connection, if any
	 * @param conn
	 */
	public static void attemptClose(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			// A failing close is only printed, never rethrown, so callers can use this in finally
			// blocks.
			e.printStackTrace();
		}
	}
}
