// Stand-in for the Firebase Realtime Database (not served here): a copy of one child, taken when it is handed on.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
	
	private final String key;
	private final Object value;
	
	@SuppressWarnings("unchecked")
	DataSnapshot(String _key, Object _value) {
		key = _key;
		value = _value instanceof Map ? new HashMap<>((Map<String, Object>) _value) : _value;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * The type argument is ignored and the value is cast as stored, whereas Firebase converts it
	 * to that type.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(GenericTypeIndicator<T> _type) {
		return (T) value;
	}
}
