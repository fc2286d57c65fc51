package com.zenbetra.thread;

import com.galaxy.framework.server.util.AppServer;
import com.galaxy.framework.util.StringUtil;
import com.zenbetra.db.DBPool;
import com.zenbetra.main.GameCrontab;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GameBuildsFilesThread {
	private static GameBuildsFilesThread gameBuildsFilesThread;
	private static boolean isRun = false;
	/**
	 * The interval in minutes comes from the `GameBuildsFilesTimer` parameter, passed through
	 * `StringUtil.nvl` with "5".
	 */
	private static int GAMEBUILDS_TIMER = Integer.parseInt(StringUtil.nvl(AppServer.getParam("GameBuildsFilesTimer"), "5"));

	/**
	 * Created lazily on first call and returned on every later call.
	 */
	public static GameBuildsFilesThread getInstance() {
		gameBuildsFilesThread = gameBuildsFilesThread != null ? gameBuildsFilesThread : new GameBuildsFilesThread();
		return gameBuildsFilesThread;
	}

	/**
	 * Schedules the game build task only on the first call in the process; later calls print a
	 * message because the static `isRun` flag is already set.
	 */
	public void run() {
		if (!isRun) {
			Timer timer = new Timer();
			Calendar date = Calendar.getInstance();
			// The first run starts now and repeats every `GAMEBUILDS_TIMER` minutes; the default
			// of 5 gives 300000 ms.
			timer.schedule(new GameBuildsFilesTimer(), date.getTime(), 1000 * 60 * GAMEBUILDS_TIMER);
		} else {
			System.out.println("Thread has run >>>>");
		}
		isRun = true;
	}

	public static void main(String[] args) {
		GameBuildsFilesThread thread = getInstance();
		// The non-daemon `Timer` thread keeps the process alive after `main` returns.
		thread.run();
	}

	class GameBuildsFilesTimer extends TimerTask {

		/**
		 * Created on the first successful run and reused by every later run.
		 */
		private GameCrontab gameCrontab;
		private Connection conn;

		public GameCrontab getGameCrontab() throws SQLException, IOException {
			gameCrontab = gameCrontab != null ? gameCrontab : new GameCrontab();
			return gameCrontab;
		}

		@Override
		public void run() {
			try {
				System.out.println("Start gamebuilds Timer task > > > > " + new SimpleDateFormat("hh:mm dd:MM:yyyy").format(new Date()));
				// Opens a new pooled connection with auto-commit off for this run.
				openConnection();
				gameCrontab = getGameCrontab();
				// The crontab is given this run's connection only when it has none or its own
				// reports closed.
				if (gameCrontab.getConn() == null || gameCrontab.getConn().isClosed()) {
					gameCrontab.setConn(conn);
				}
				// No explicit commit follows; the work is committed in the finally block when
				// auto-commit is switched back on.
				gameCrontab.checkGame();

			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Runs even after an exception, so the pending work is committed before the
					// connection goes to `DBPool.attemptClose`.
					commitConnection();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				DBPool.attemptClose(conn);
			}
			System.out.println("End gamebuilds Timer task > > > > > " + new SimpleDateFormat("hh:mm dd:MM:yyyy").format(new Date()));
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
