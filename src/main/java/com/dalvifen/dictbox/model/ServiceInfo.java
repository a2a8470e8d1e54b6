/*
 * Display and progress record for one service; a new record starts finished, with an error status
 * and an empty result.
 */
package com.dalvifen.dictbox.model;

public class ServiceInfo {
	public ServiceInfo(String name, int id, int iconRes) {
		super();
		this.name = name;
		this.id = id;
		this.result = "";
		this.state = FINISHED;
		this.status = ERROR;
		this.iconRes = iconRes;
	}
	public String name;
	public String result;
	public int id;
	public int iconRes;
	public int state;
	public int status;
	/**
	 * state uses STARTED and FINISHED, while status uses OK and ERROR. The values overlap across
	 * the two pairs, so compare each field only with its own constants.
	 */
	public static final int STARTED = 2;
	public static final int FINISHED = 1;
	public static final int OK = 1;
	public static final int ERROR = 2;
}
