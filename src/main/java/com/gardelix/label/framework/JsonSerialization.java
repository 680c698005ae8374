/*
 * PrintParamsImpl implements this, and its subclasses fill in toJsonObj with their own members.
 */
package com.gardelix.label.framework;

import org.json.JSONObject;

/**
 * Objects sent to the JS side as JSON object literals.
 */
interface JsonSerialization {
	JSONObject toJsonObj();
}
