/*
 * Immutable LabelWriter print settings: the copies, title and flow direction kept by
 * PrintParamsImpl, plus print quality and roll.
 */
package com.gardelix.label.framework;

import org.json.JSONObject;

final class LabelWriterPrintParamsImpl extends PrintParamsImpl implements LabelWriterPrintParams {

	private final LabelWriterPrintQuality printQuality_;
	private final TwinTurboRoll twinTurboRoll_;

	LabelWriterPrintParamsImpl(int copies, String jobTitle, FlowDirection flowDir, LabelWriterPrintQuality printQuality, TwinTurboRoll twinTurboRoll) {
		super(copies, jobTitle, flowDir);
		printQuality_ = printQuality;
		twinTurboRoll_ = twinTurboRoll;
	}

	LabelWriterPrintParamsImpl() {
		// Defaults: one copy, empty title, left to right, AUTO quality and AUTO roll.
		this(1, "", FlowDirection.LEFT_TO_RIGHT, LabelWriterPrintQuality.AUTO, TwinTurboRoll.AUTO);
	}

	@Override
	public JSONObject toJsonObj() {
		// A null quality or roll throws NullPointerException when the shared helper calls toString
		// on it.
		return toJsonObj("printQuality", printQuality_, "twinTurboRoll", twinTurboRoll_);
	}
}
