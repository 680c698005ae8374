/*
 * Parses one JSON notification into a name and user data. User data that is a JSON object is
 * flattened one level into a Hashtable; any other value is kept as org.json returns it.
 */
package com.gardelix.label.framework;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification posted by the JS side as {"name": ..., "userData": ...}. User data that is a JSON
 * object becomes a Dictionary of its members.
 */
final class Notification {

	private String name_;
	private Object userData_;

	Notification(JSONObject json) throws JSONException {
		// getString throws JSONException when name is missing, so no nameless notification is ever
		// built.
		name_ = json.getString("name");
		// opt gives null when userData is absent, and null is then returned by getUserData.
		userData_ = json.opt("userData");
		if (userData_ instanceof JSONObject) {
			JSONObject obj = (JSONObject) userData_;
			Hashtable<String, Object> d = new Hashtable<String, Object>();
			for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
				String key = keys.next();
				// Only the top level is converted; nested objects stay JSONObject.
				d.put(key, obj.get(key));
			}
			userData_ = d;
		}
	}

	String getName() {
		return name_;
	}

	Object getUserData() {
		return userData_;
	}
}
