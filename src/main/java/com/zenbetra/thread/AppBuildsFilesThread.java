package com.zenbetra.thread;

import com.galaxy.framework.server.util.AppServer;
import com.galaxy.framework.util.StringUtil;
import com.zenbetra.db.DBPool;
import com.zenbetra.main.AppCrontab;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AppBuildsFilesThread {
	private static AppBuildsFilesThread appBuildsFilesThread;
	private static boolean isRun = false;
	/**
	 * The interval in minutes comes from the `AppBuildsFilesTimer` parameter, passed through
	 * `StringUtil.nvl` with "5" and parsed as an int.
	 */
	private static int APPBUILDS_TIMER = Integer.parseInt(StringUtil.nvl(AppServer.getParam("AppBuildsFilesTimer"), "5"));

	/**
	 * Created lazily on first call and returned on every later call.
	 */
	public static AppBuildsFilesThread getInstance() {
		appBuildsFilesThread = appBuildsFilesThread != null ? appBuildsFilesThread : new AppBuildsFilesThread();
		return appBuildsFilesThread;
	}

	/**
	 * Schedules the build task once per process. The static `isRun` flag makes later calls print a
	 * message instead of scheduling again.
	 */
	public void run() {
		if (!isRun) {
			Timer timer = new Timer();
			Calendar date = Calendar.getInstance();

			// The first run starts immediately and then repeats every `APPBUILDS_TIMER` minutes;
			// for example, 5 gives 1000*60*5 = 300000 ms.
			timer.schedule(new AppBuildsFilesTimer(), date.getTime(), 1000 * 60 * APPBUILDS_TIMER);
		} else {
			System.out.println("Thread has run >>>>");
		}
		isRun = true;
	}

	public static void main(String[] args) {
		AppBuildsFilesThread thread = getInstance();
		// A `Timer` created with no arguments runs on a non-daemon thread, so the process keeps
		// running after `main` returns.
		thread.run();
	}

	class AppBuildsFilesTimer extends TimerTask {

		/**
		 * Built once and reused by every run, so the app list file is read only on the first
		 * successful construction.
		 */
		private AppCrontab appCrontab;
		private Connection conn;

		public AppCrontab getAppCrontab() throws SQLException, IOException {
			// If construction throws, the field stays null and the next run tries again.
			appCrontab = appCrontab != null ? appCrontab : new AppCrontab();
			return appCrontab;
		}

		@Override
		public void run() {
			try {
				System.out.println("Start appbuilds Timer task > > > > " + new SimpleDateFormat("hh:mm dd:MM:yyyy").format(new Date()));
				// Each run gets a new pooled connection with auto-commit off.
				openConnection();
				appCrontab = getAppCrontab();
				// The crontab takes this run's connection only when its current one is null or
				// reports closed; otherwise it keeps querying through the connection it already
				// holds.
				if (appCrontab.getConn() == null || appCrontab.getConn().isClosed()) {
					appCrontab.setConn(conn);
				}

				// Set before each `checkUsers` call so that every APK build in the run uses
				// provider id "0".
				appCrontab.apkFilemanager.setProviderId("0");
				appCrontab.checkUsers();

				conn.commit();

			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Runs even after an exception, so whatever is pending on this run's
					// connection is committed through the auto-commit switch before the connection
					// is passed to `DBPool.attemptClose`.
					commitConnection();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				DBPool.attemptClose(conn);
			}

			System.out.println("End appbuilds Timer task > > > > > " + new SimpleDateFormat("hh:mm dd:MM:yyyy").format(new Date()));
		}

		/**
		 * open Database connection
		 * 
		 * @throws SQLException
		 */
		protected void openConnection() throws SQLException {
			conn = DBPool.getConnection();
			conn.setAutoCommit(false);
		}

		/**
		 * commit connection for database.
		 * 
		 * @throws SQLException
		 */
		protected void commitConnection() throws SQLException {
			if (conn != null) {
				conn.setAutoCommit(true);
			}
		}
	}
}
