package com.zenbetra.model;

public final class User {
	int id;
	String refCode;
	String userName;
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	int gameid;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param refCode
	 * @param userName
	 */
	public User(int id, String refCode, String userName) {
		this.id = id;
		this.refCode = refCode;
		this.userName = userName;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param refCode
	 * @param userName
	 * @param gameid
	 */
	public User(int id, String refCode, String userName, int gameid) {
		// Delegating keeps the shared fields set in one place.
		this(id, refCode, userName);
		this.gameid = gameid;
	}

	public int getId() {
		return id;
	}

	public String getRefCode() {
		return refCode;
	}

	public String getUserName() {
		return userName;
	}

	public int getGameid() {
		return gameid;
	}

}
