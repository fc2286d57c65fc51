/*
 * Stand-in for the FileUtils of com.galaxy.framework, an outside framework that no registry serves.
 * Only the members that the back end calls, doing the file work with java.io and java.nio.
 */
package com.galaxy.framework.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class FileUtils {

	/**
	 * Copy a file, replacing the destination file
	 */
	public static void copyFile(String source, String destination) throws IOException {
		Files.copy(Paths.get(source), Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Delete a folder with all that it holds
	 */
	public static void deleteDir(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		new File(dir).delete();
	}

	public static void deleteFile(String file) {
		new File(file).delete();
	}

	/**
	 * Create the folder and its parents where they are missing
	 */
	public static void forceFolderExist(String dir) throws IOException {
		Files.createDirectories(Paths.get(dir));
	}
}
