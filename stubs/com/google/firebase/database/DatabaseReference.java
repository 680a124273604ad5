// Stand-in for the Firebase Realtime Database (not served here): a path in FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
	
	private final FirebaseDatabase database;
	private final DatabaseReference parent;
	private final String key;
	
	DatabaseReference(FirebaseDatabase _database, DatabaseReference _parent, String _key) {
		database = _database;
		parent = _parent;
		key = _key;
	}
	
	public DatabaseReference child(String _key) {
		return new DatabaseReference(database, this, _key);
	}
	
	/**
	 * Listeners are called at once on the calling thread here, whereas Firebase delivers events
	 * later on the main thread.
	 */
	public void addChildEventListener(ChildEventListener _listener) {
		database.listeners.computeIfAbsent(path(), p -> new ArrayList<>()).add(_listener);
		for (Map.Entry<String, Object> _child : node().entrySet()) {
			_listener.onChildAdded(new DataSnapshot(_child.getKey(), _child.getValue()), null);
		}
	}
	
	/**
	 * Returns void here, where Firebase returns a Task. Update keys are put as they are, not split
	 * as paths.
	 */
	public void updateChildren(Map<String, Object> _update) {
		boolean _existed = parent.node().containsKey(key);
		HashMap<String, Object> _node = node();
		_node.putAll(_update);
		DataSnapshot _snapshot = new DataSnapshot(key, _node);
		for (ChildEventListener _listener : database.listeners.getOrDefault(parent.path(), new ArrayList<>())) {
			if (_existed) _listener.onChildChanged(_snapshot, null);
			else _listener.onChildAdded(_snapshot, null);
		}
	}
	
	private String path() {
		return parent == null ? key : parent.path() + "/" + key;
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> node() {
		HashMap<String, Object> _parentNode = parent == null ? database.root : parent.node();
		return (HashMap<String, Object>) _parentNode.computeIfAbsent(key, k -> new HashMap<String, Object>());
	}
}
