/*
 * Reads a list of app packages from a tab-separated text file, then builds those packages for each
 * user whose `isBuild` column is 0. `main` and `AppBuildsFilesThread` drive it in this order: the
 * constructor loads the list, the connection is opened or injected, `checkUsers` runs, and the
 * transaction is committed. For each selected user, `buildApps` sets up the shared JAR and APK
 * file managers inherited from `Crontab` and calls their `buildFiles`. It then hands the user and
 * connection to `DBUtil.updateBuildApps`.
 */
package com.zenbetra.main;

import com.galaxy.framework.server.util.AppServer;
import com.zenbetra.db.DBUtil;
import com.zenbetra.files.Filemanager;
import com.zenbetra.model.Gamefile;
import com.zenbetra.model.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class AppCrontab extends Crontab {
	/**
	 * A relative path, so the file is resolved against the process's working directory.
	 */
	private static String APPLIST_FILES = "Applist.txt";
	/**
	 * Filled by `getListApps`; every entry is processed for every user that `checkUsers` selects.
	 */
	List<Gamefile> listFile = new ArrayList<Gamefile>();

	public AppCrontab() throws SQLException, IOException {
		super();
		getListApps();
	}

	private void getListApps() throws IOException {
		File f = new File(APPLIST_FILES);
		FileInputStream fs = null;
		InputStreamReader in = null;
		BufferedReader br = null;
		// Replaced rather than appended to, so calling this again does not duplicate entries.
		listFile = new ArrayList<Gamefile>();

		fs = new FileInputStream(f);
		in = new InputStreamReader(fs);
		br = new BufferedReader(in);
		while (true) {
			String textinLine = br.readLine();
			if (textinLine == null)
				break;
			// Each line is split on tabs: "a.jar\ta.jad" gives a `Gamefile` with jar and jad only,
			// and "a.jar\ta.jad\ta.apk" also sets the apk. Lines with any other field count are
			// skipped.
			String[] files = textinLine.split("\t");
			if (files.length == 2) {
				listFile.add(new Gamefile(files[0], files[1]));
			} else if (files.length == 3) {
				listFile.add(new Gamefile(files[0], files[1], files[2]));
			}
		}
		fs.close();
		in.close();
		br.close();
	}

	/**
	 * Query list users:
	 * 
	 */
	public void checkUsers() {
		try {
			// The row count comes from the `USER_LIMIT_QUERY` parameter, so one call handles at
			// most that many unbuilt users.
			String sql = "SELECT `id`, `refCode`, `username` FROM `c_user` WHERE isBuild = 0 LIMIT "
					+ AppServer.getParam("USER_LIMIT_QUERY");
			// Uses the inherited connection, which must already be set by `openConnection` or
			// `setConn`; if it is null, the resulting exception is caught below.
			ResultSet rs = conn.createStatement().executeQuery(sql);
			while (rs.next()) {
				buildApps(new User(rs.getInt(1), rs.getString(2), rs.getString(3)));
			}
		} catch (Exception e) {
			// Any failure ends the loop, so users after the failing one are not processed in this
			// call.
			e.printStackTrace();
		}
	}

	/**
	 * build Apps files
	 * 
	 * @param user
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	private void buildApps(User user) throws IOException, InterruptedException, SQLException {
		System.out.println("Build app for User: " + user.getUserName());
		for (Gamefile gamefile : listFile) {
			// A null or empty name means the entry has no JAR, so that build is skipped; the APK
			// check below works the same way.
			if (gamefile.getJarFile() != null && !gamefile.getJarFile().equals("")) {
				buildJarFile(user, gamefile);
			}
			if (gamefile.getApkFile() != null && !gamefile.getApkFile().equals("")) {
				buildApkFile(user, gamefile);
			}
		}
		// Reached only when every build for this user finished without an exception.
		DBUtil.updateBuildApps(user, conn);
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
		// The file manager is shared across users and calls, so each property is set again here;
		// otherwise a value from the previous user would carry over.
		jarFilemanager.setJarDir(AppServer.getParam("AppFolder"));
		jarFilemanager.setJarFileName(gamefile.getJarFile());
		jarFilemanager.setJadFileName(gamefile.getJadFile());
		// Reads the file name set two lines above, so that setter must run first. The link has the
		// form WEBSITE_LINK + UPLOAD_FOLDER/USER_FOLDER/<username>/<jar name>.
		jarFilemanager.setJarLink(Filemanager.WEBSITE_LINK + Filemanager.UPLOAD_FOLDER + Filemanager.SLASH + Filemanager.USER_FOLDER
				+ Filemanager.SLASH + user.getUserName() + Filemanager.SLASH
				+ jarFilemanager.getJarFileName());
		jarFilemanager.setUser(user);
		// Can throw `IOException` for a rejected user name, in which case `buildFiles` is not
		// called.
		jarFilemanager.setDestinationDir(userDestinationDir(user.getUserName()));

		jarFilemanager.buildFiles();
	}

	/**
	 * build Apkfile
	 * 
	 * @param user
	 * @param gamefile
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void buildApkFile(User user, Gamefile gamefile) throws IOException, InterruptedException {
		System.out.println("\t + " + gamefile.getApkFile());

		apkFilemanager.setApkDir(AppServer.getParam("AppFolder"));
		apkFilemanager.setApkFilename(gamefile.getApkFile());

		apkFilemanager.setApkLink(Filemanager.WEBSITE_LINK + Filemanager.UPLOAD_FOLDER + Filemanager.SLASH + Filemanager.USER_FOLDER
				+ Filemanager.SLASH + user.getUserName() + Filemanager.SLASH
				+ gamefile.getApkFile());
		apkFilemanager.setDestinationDir(userDestinationDir(user.getUserName()));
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
		// Both paths are made canonical so that ".." and similar segments are resolved before the
		// comparison.
		File baseDir = new File(base).getCanonicalFile();
		File userDir = new File(baseDir, userName).getCanonicalFile();
		// A name such as "../other" resolves outside the base and a name such as "." resolves to
		// the base itself; both are rejected.
		if (!userDir.toPath().startsWith(baseDir.toPath()) || userDir.equals(baseDir)) {
			throw new IOException("Invalid user name: " + userName);
		}
		// Returns the path built from the raw name, not the canonical one.
		return base + Filemanager.SLASH + userName;
	}

	/**
	 * Main function.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			// The constructor reads the app list, so a missing file ends the run here with an
			// `IOException`.
			AppCrontab appCrontab = new AppCrontab();
			appCrontab.openConnection();
			appCrontab.checkUsers();
			// Under JDBC, switching auto-commit back on commits the open transaction.
			appCrontab.commitConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
