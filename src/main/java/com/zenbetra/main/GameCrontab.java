/*
 * Builds game files for pending build requests on games marked online. `checkGame` selects request
 * rows joined with their user and game. For each row, `checkGamefilesOnline` collects the game's
 * jad, jar and apk names plus a year and month-day folder into one `Gamefile`. `buildGamefile`
 * then builds the JAR and/or APK into the user's game folder through the shared file managers and
 * calls `DBUtil.updateBuildGame`. The connection must be opened or injected before `checkGame`.
 */
package com.zenbetra.main;

import com.galaxy.framework.server.util.AppServer;
import com.zenbetra.db.DBUtil;
import com.zenbetra.files.Filemanager;
import com.zenbetra.model.Gamefile;
import com.zenbetra.model.User;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class GameCrontab extends Crontab {

	/**
	 * Constructor
	 * 
	 */
	public GameCrontab() throws SQLException {
		super();
	}

	public void checkGame() {
		try {
			// Only requests with `isBuild` = 0 whose game has `isOnline` = 1 are taken, limited by
			// the `GAME_FILES_LIMIT_QUERY` parameter.
			String sql = "SELECT cbg.`userId`, cuser.`refCode`, cuser.`username`, cbg.`gameId`"
					+ " FROM `c_build_game` cbg "
					+ " INNER JOIN `c_user` cuser ON cbg.`userId` = cuser.id"
					+ " INNER JOIN `c_game` cg ON cbg.`gameId` = cg.`id`"
					+ " WHERE cbg.`isBuild` = 0 AND cg.`isOnline` = 1 LIMIT "
					+ AppServer.getParam("GAME_FILES_LIMIT_QUERY");

			ResultSet rs = conn.createStatement().executeQuery(sql);

			while (rs.next()) {
				// The fourth column is the game id, later used to look up that game's files.
				checkGamefilesOnline(new User(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)));
			}
		} catch (Exception e) {
			// Any failure stops the loop, so later requests are left for another run.
			e.printStackTrace();
		}
	}

	private void checkGamefilesOnline(User user) throws SQLException, IOException, InterruptedException {
		// query games
		String sql = "SELECT `filename`, `extension`, FROM_UNIXTIME(create_date , '%Y') AS `year`, "
				+ "CONCAT(FROM_UNIXTIME(create_date , '%m'), FROM_UNIXTIME(create_date , '%d'))  AS `month` "
				+ "FROM `c_game_file` " + "WHERE `gameId` =" + user.getGameid();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		// One object collects all rows. A later row with the same extension overwrites the earlier
		// name, and year and month always come from the last row read.
		Gamefile gamefile = new Gamefile();
		while (rs.next()) {
			// The extension is compared case-insensitively; rows with any other extension only
			// update year and month.
			if (rs.getString("extension").equalsIgnoreCase("jad")) {
				gamefile.setJadFile(rs.getString(1));
			} else if (rs.getString("extension").equalsIgnoreCase("jar")) {
				gamefile.setJarFile(rs.getString(1));
			} else if (rs.getString("extension").equalsIgnoreCase("apk")) {
				gamefile.setApkFile(rs.getString(1));
			}
			gamefile.setYear(rs.getString(3));
			gamefile.setMonth(rs.getString(4));
		}
		// If the game has no file rows, nothing is built, but `buildGamefile` still calls
		// `updateBuildGame`.
		buildGamefile(user, gamefile);
	}

	/**
	 * build gamefiles
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	private void buildGamefile(User user, Gamefile gamefile) throws IOException, InterruptedException, SQLException {
		System.out.println("Build game for user: " + user.getUserName());
		if (gamefile.getJarFile() != null && !gamefile.getJarFile().equals("")) {
			buildJarFile(user, gamefile);
		}

		if (gamefile.getApkFile() != null && !gamefile.getApkFile().equals("")) {
			buildAPKFile(user, gamefile);
		}
		// Not reached if either build threw an exception.
		DBUtil.updateBuildGame(user, conn);
	}

	/**
	 * build Jarfile
	 * 
	 * @param user
	 * @param gamefile
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void buildJarFile(User user, Gamefile gamefile) throws IOException, InterruptedException {
		System.out.println("\t + " + gamefile.getJarFile());
		// The source folder is GameFolder/<year>/<month>; for example, year "2020" and month
		// "0305" give GameFolder/2020/0305.
		jarFilemanager.setJarDir(AppServer.getParam("GameFolder") + Filemanager.SLASH + gamefile.getYear() + Filemanager.SLASH
				+ gamefile.getMonth());
		jarFilemanager.setJarFileName(gamefile.getJarFile());
		jarFilemanager.setJadFileName(gamefile.getJadFile());
		// Reads the file name set just above, and adds GAME_FOLDER between the user name and the
		// file name.
		jarFilemanager.setJarLink(Filemanager.WEBSITE_LINK + Filemanager.UPLOAD_FOLDER + Filemanager.SLASH + Filemanager.USER_FOLDER
				+ Filemanager.SLASH + user.getUserName() + Filemanager.SLASH + Filemanager.GAME_FOLDER + Filemanager.SLASH
				+ jarFilemanager.getJarFileName());

		jarFilemanager.setUser(user);
		// Rejected user names throw `IOException` here, before `buildFiles` runs.
		jarFilemanager.setDestinationDir(userDestinationDir(user.getUserName()) + Filemanager.SLASH + Filemanager.GAME_FOLDER);
		jarFilemanager.buildFiles();
	}

	/**
	 * build apkFile
	 * 
	 * @param user
	 * @param gamefile
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void buildAPKFile(User user, Gamefile gamefile) throws IOException, InterruptedException {
		System.out.println("\t + " + gamefile.getApkFile());
		// Uses the same year and month folder as the JAR, taken from the last file row.
		apkFilemanager.setApkDir(AppServer.getParam("GameFolder") + Filemanager.SLASH + gamefile.getYear() + Filemanager.SLASH
				+ gamefile.getMonth());
		apkFilemanager.setApkFilename(gamefile.getApkFile());
		// Throws `IOException` for a rejected user name; every property is set before
		// `buildFiles`.
		apkFilemanager.setDestinationDir(userDestinationDir(user.getUserName()) + Filemanager.SLASH + Filemanager.GAME_FOLDER);

		apkFilemanager.setApkLink(Filemanager.WEBSITE_LINK + Filemanager.UPLOAD_FOLDER + Filemanager.SLASH + Filemanager.USER_FOLDER
				+ Filemanager.SLASH + user.getUserName() + Filemanager.SLASH + Filemanager.GAME_FOLDER + Filemanager.SLASH
				+ gamefile.getApkFile());
		apkFilemanager.setUser(user);
		apkFilemanager.buildFiles();
	}

	/**
	 * Destination folder of a user, inside the upload user folder.
	 * 
	 * @param userName
	 * @return destination folder
	 * @throws IOException
	 */
	private static String userDestinationDir(String userName) throws IOException {
		String base = AppServer.getParam("DestinationFolder") + Filemanager.SLASH + Filemanager.UPLOAD_FOLDER + Filemanager.SLASH
				+ Filemanager.USER_FOLDER;
		// Canonical forms resolve ".." segments before the containment check.
		File baseDir = new File(base).getCanonicalFile();
		File userDir = new File(baseDir, userName).getCanonicalFile();
		// Names that resolve outside the base, or to the base itself, are rejected.
		if (!userDir.toPath().startsWith(baseDir.toPath()) || userDir.equals(baseDir)) {
			throw new IOException("Invalid user name: " + userName);
		}
		return base + Filemanager.SLASH + userName;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			GameCrontab main = new GameCrontab();
			main.openConnection();
			main.checkGame();
			// Turning auto-commit on commits the run's work under JDBC.
			main.commitConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
