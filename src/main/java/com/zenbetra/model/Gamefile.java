/*
 * A mutable holder for one game or app package: its JAD, JAR and APK file names plus the year and
 * month-day folder where game files are stored. A null or empty name means that format is absent.
 * `AppCrontab` fills it through the two- or three-argument constructors, while `GameCrontab`
 * starts from the empty constructor and uses the setters.
 */
package com.zenbetra.model;

public final class Gamefile {
	String jadFile;
	String jarFile;
	String apkFile;
	/**
	 * Set only by `GameCrontab`, which uses it with `month` to build the source folder.
	 */
	String year;
	/**
	 * Holds month and day together, such as "0305".
	 */
	String month;

	public String getJadFile() {
		return jadFile;
	}

	public void setJadFile(String jadFile) {
		this.jadFile = jadFile;
	}

	public String getJarFile() {
		return jarFile;
	}

	public void setJarFile(String jarFile) {
		this.jarFile = jarFile;
	}

	/**
	 * Constructor
	 * 
	 * @param jarFile
	 * @param jadFile
	 */
	public Gamefile(String jarFile, String jadFile) {
		this.jarFile = jarFile;
		this.jadFile = jadFile;
	}

	/**
	 * Constructor
	 * 
	 * @param jarFile
	 * @param jadFile
	 * @param apkFile
	 */
	public Gamefile(String jarFile, String jadFile, String apkFile) {
		this.jarFile = jarFile;
		this.jadFile = jadFile;
		this.apkFile = apkFile;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Constructor
	 */
	public Gamefile() {

	}

	public String getApkFile() {
		return apkFile;
	}

	public void setApkFile(String apkFile) {
		this.apkFile = apkFile;
	}

}
