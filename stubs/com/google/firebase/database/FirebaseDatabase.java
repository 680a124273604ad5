// Stand-in for the Firebase Realtime Database (not served here): one in-memory tree for the process,
// whose nodes are HashMaps, and the child listeners registered on each path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;

public class FirebaseDatabase {
	
	private static final FirebaseDatabase instance = new FirebaseDatabase();
	final HashMap<String, Object> root = new HashMap<>();
	final HashMap<String, ArrayList<ChildEventListener>> listeners = new HashMap<>();
	
	public static FirebaseDatabase getInstance() {
		return instance;
	}
	
	/**
	 * A path containing slashes stays a single key here, whereas Firebase splits it into nested
	 * children.
	 */
	public DatabaseReference getReference(String _path) {
		return new DatabaseReference(this, null, _path);
	}
}
