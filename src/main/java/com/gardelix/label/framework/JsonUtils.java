/*
 * Parses JSON text returned by the page into arrays.
 */
package com.gardelix.label.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

class JsonUtils {
	
	/**
	 * Prints the stack trace and returns null when the text is not valid JSON; a valid value that
	 * is not an array throws ClassCastException.
	 */
	static String[] parseJsonArrayOfStrings(String json) {
		String [] res = null;
		try {
			JSONArray arr = (JSONArray)new JSONTokener(json).nextValue();
			res = new String[arr.length()];
			for (int i = 0; i < res.length; i++) {
				res[i] = arr.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Unlike parseJsonArrayOfStrings, invalid JSON raises FrameworkRuntimeException quoting the
	 * text.
	 */
	static JSONArray parseJsonArray(String json) {
		try {
			return (JSONArray)new JSONTokener(json).nextValue();
		} catch (JSONException e) {
			throw new FrameworkRuntimeException(String.format("Invalid json array: %s", json));
		}
	}

}
