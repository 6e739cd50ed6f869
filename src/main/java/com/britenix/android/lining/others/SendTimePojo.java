/*
 * Serializable holder pairing an id with a text description, timedes, exposed through plain
 * getters and setters.
 */
package com.britenix.android.lining.others;

import java.io.Serializable;

public class SendTimePojo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String timedes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTimedes() {
		return timedes;
	}

	public void setTimedes(String timedes) {
		this.timedes = timedes;
	}
}
