/*
 * Builds a label set as a page-side LabelSetBuilder object. Each added record is wrapped as a page
 * object, and the set's XML is read back through toString.
 */
package com.gardelix.label.framework;

final class LabelSetImpl implements LabelSet {

	private JsObj labelSet_;
	private Framework framework_;
	
	LabelSetImpl(Framework framework) {
		framework_ = framework;
		labelSet_ = framework_.getJsBridge().createObj("dymo.label.framework.LabelSetBuilder");
	}
	
	String xml() {
		return labelSet_.call("toString");
	}
	
	@Override
	public String toString() {
		return xml();
	}

	@Override
	public LabelSetRecord addRecord() {
		return new LabelSetRecordImpl(labelSet_.callAndWrap("addRecord"));
	}
}
