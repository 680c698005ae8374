/*
 * Wraps one JS-side record object and forwards each setter to it as a JS call of the same name.
 * Each setter returns this record, so calls can be chained as in LabelTest.
 */
package com.gardelix.label.framework;

import android.graphics.Bitmap;

final class LabelSetRecordImpl implements LabelSetRecord {

	private JsObj record_;

	LabelSetRecordImpl(JsObj record) {
		record_ = record;
	}

	@Override
	public LabelSetRecord setTextMarkup(String objectName, String markup) {
		record_.call("setTextMarkup", objectName, markup);
		return this;
	}

	@Override
	public LabelSetRecord setText(String objectName, String text) {
		record_.call("setText", objectName, text);
		return this;
	}

	@Override
	public LabelSetRecord setImage(String objectName, Bitmap image) {
		// The bitmap goes as text: LabelImpl.encodeImage turns it into a string, and the JS method
		// that receives it is setBase64Image, not setImage.
		record_.call("setBase64Image", objectName, LabelImpl.encodeImage(image));
		return this;
	}
}
