/*
 * Base for print settings. It holds copies, title and flow direction and builds the JSON for them,
 * and subclasses append their own members through toJsonObj(Object...).
 */
package com.gardelix.label.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What LabelWriterPrintParamsImpl and TapePrintParamsImpl share. Defaults: one copy, no job title,
 * left to right.
 */
abstract class PrintParamsImpl implements PrintParams, JsonSerialization {

	private final int copies_;
	private final String jobTitle_;
	private final FlowDirection flowDirection_;

	PrintParamsImpl(int copies, String jobTitle, FlowDirection flowDir) {
		copies_ = copies;
		jobTitle_ = jobTitle;
		flowDirection_ = flowDir;
	}

	/**
	 * Returns the JSON object with the given extra members after copies, jobTitle and flowDirection,
	 * as name, value pairs. Enum values go as their names.
	 */
	JSONObject toJsonObj(Object... nameValues) {
		try {
			JSONObject obj = new JSONObject()
					.put("copies", copies_)
					.put("jobTitle", jobTitle_)
					.put("flowDirection", flowDirection_.name());
			// Arguments are read as name/value pairs, so an odd count throws
			// ArrayIndexOutOfBoundsException, and every name must be a String.
			for (int i = 0; i < nameValues.length; i += 2) {
				// toString gives an enum's name, e.g. TapeCutMode.CHAIN_MARKS becomes
				// "CHAIN_MARKS".
				obj.put((String) nameValues[i], nameValues[i + 1].toString());
			}
			return obj;
		} catch (JSONException e) {
			// Turns org.json's checked exception into an unchecked one, keeping only the message.
			throw new FrameworkRuntimeException(e.getMessage());
		}
	}
}
