/*
 * Tape print settings: the shared members, then alignment and cut mode as enum names.
 */
package com.gardelix.label.framework;

import org.json.JSONObject;

final class TapePrintParamsImpl extends PrintParamsImpl implements TapePrintParams {

	private final TapeAlignment alignment_;
	private final TapeCutMode cutMode_;

	TapePrintParamsImpl(int copies, String jobTitle, FlowDirection flowDir, TapeAlignment alignment, TapeCutMode cutMode) {
		super(copies, jobTitle, flowDir);
		alignment_ = alignment;
		cutMode_ = cutMode;
	}

	TapePrintParamsImpl() {
		// Defaults: one copy, empty title, left to right, centered, auto cut.
		this(1, "", FlowDirection.LEFT_TO_RIGHT, TapeAlignment.CENTER, TapeCutMode.AUTO_CUT);
	}

	@Override
	public JSONObject toJsonObj() {
		return toJsonObj("alignment", alignment_, "cutMode", cutMode_);
	}
}
