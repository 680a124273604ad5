// Stand-in for the Firebase Realtime Database (not served here): the in-memory database cancels no listener,
// so it makes no error; this is the type a listener's onCancelled reads.
package com.google.firebase.database;

public class DatabaseError {
	
	private int code;
	private String message;
	
	/**
	 * Nothing sets code or message here, so they read 0 and null.
	 */
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
