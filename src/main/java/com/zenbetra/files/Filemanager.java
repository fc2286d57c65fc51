package com.zenbetra.files;

import com.galaxy.framework.server.util.AppServer;

import java.io.IOException;

/**
 * Provides all the method for managing JAR, APK files (ex: decompiles, edit, rebuild, sign and provides auto settings links...)
 */
public abstract class Filemanager {
	public static final String SPACE = " ";
	public static final String SLASH = "/";
	public static final String MANIFEST_FOLDER = "META-INF";
	public static final String MANIFEST_FILENAME = "MANIFEST.MF";
	public static final String JAR_EXTENSION = "jar";
	public static final String JAD_EXTENSION = "jad";
	/**
	 * There is no leading dot, so callers subtract 1 from its index to cut the dot as well.
	 */
	public static final String APK_EXTENSION = "apk";
	public static boolean IS_LINUX = false;
	public static final String GAME_FOLDER = "game";
	public static final String USER_FOLDER = "user";
	/**
	 * Read once, when the class loads.
	 */
	public static final String WEBSITE_LINK = AppServer.getParam("WEBSITE_LINK");
	public static final String UPLOAD_FOLDER = "upload";
	
	public static final String APKTOOL = "/usr/local/bin/apktool";
	public static final String DECOMPILE_COMMAND = "d";
	public static final String BUILD_COMMAND = "b";
	public static final String BUILD_FOLDER = "/dist";
	public static final String DOUBLE_QUOTE = "\"";
	public static final String PROVIDER_PATH = "/res/drawable/provider.txt";
	
	public Filemanager() {
	}
	public abstract void buildFiles() throws IOException, InterruptedException;
	
	/**
	 * seting permission for folder
	 * @param folder
	 */
	protected void setPermissionFolder(String folder){
		try {
			// The chown is recursive. "--" ends the options, so a path starting with "-" is taken
			// as a path. exec does not wait, so ownership may not be set yet on return. A failure
			// to start is only printed.
			Runtime.getRuntime().exec(new String[] {"chown", "-R", "apache:apache", "--", folder});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set the user and group ownership of a file, give full permissions
	 * to the owner and read and execute to everyone else.
	 */
	protected void setFilePermission(String filePath){
		try {
			// 755 gives the owner rwx and everyone else r-x. Neither command is waited for, so
			// they may run in either order.
			Runtime.getRuntime().exec(new String[] {"chmod", "755", "--", filePath});
			Runtime.getRuntime().exec(new String[] {"chown", "apache:apache", "--", filePath});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Give the permissions of a sh file to the owner
	 * but nothing to anyone who is not the owner.
	 */
	protected void setFileSHPermission(String filePath){
		try {
			// 700 gives access to the owner only.
			Runtime.getRuntime().exec(new String[] {"chmod", "700", "--", filePath});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
