/*
 * Holds the database connection and the two file managers shared by the crontab subclasses.
 * Callers run `openConnection` (or `setConn`), do their work in one transaction, then call
 * `commitConnection`.
 */
package com.zenbetra.main;

import com.zenbetra.db.DBPool;
import com.zenbetra.files.APKFilemanager;
import com.zenbetra.files.JARFilemanager;

import java.sql.Connection;
import java.sql.SQLException;

public class Crontab {
	protected Connection conn;

	protected JARFilemanager jarFilemanager = new JARFilemanager();
	/**
	 * Public so that `AppBuildsFilesThread` can set the provider id before a run.
	 */
	public APKFilemanager apkFilemanager = new APKFilemanager();

	/**
	 * open Database connection
	 * 
	 * @throws SQLException
	 */
	protected void openConnection() throws SQLException {
		conn = DBPool.getConnection();
		// Auto-commit is turned off so that all updates of one run form a single transaction.
		conn.setAutoCommit(false);
	}

	/**
	 * commit connection for database.
	 * 
	 * @throws SQLException
	 */
	protected void commitConnection() throws SQLException {
		if (conn != null) {
			// Enabling auto-commit during a transaction commits it under JDBC; a null connection
			// is skipped.
			conn.setAutoCommit(true);
		}
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

}
