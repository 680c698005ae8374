/*
 * Implements Label by forwarding each operation to a label object that lives in the page, held as
 * label_. Each call goes through JsObj and waits for the page's string reply. Text getters return
 * that reply as is, while counts, enums and images are converted on the Java side. Setters return
 * this for chaining, and images travel as Base64 PNG text in the object's text.
 */
package com.gardelix.label.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

class LabelImpl implements Label {

	private JsObj label_;
	private Framework framework_;
	
	public LabelImpl(Framework framework, String labelXml) {
		framework_ = framework;
		// The page parses the XML and returns the new label's id, which label_ wraps.
		label_ = framework_.getJsBridge().callByNameAndWrap("dymo.label.framework", "openLabelXml", labelXml);
	}
	
	@Override
	public String getLabelXml() {
		return label_.call("getLabelXml");
	}

	@Override
	public String getObjectText(String objectName) {
		return label_.call("getObjectText", objectName);
	}

	@Override
	public Label setObjectText(String objectName, String text) {
		label_.call("setObjectText", objectName, text);
		return this;
	}
	
	@Override
	public String[] getObjectNames() {
		return JsonUtils.parseJsonArrayOfStrings(label_.call("getObjectNamesJson"));
	}
	
	@Override
	public int getAddressObjectCount() {
		String res = label_.call("getAddressObjectCount");
		// The page returns the count as text; a reply that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(res);
	}
	
	@Override
	public AddressBarcodePosition getAddressBarcodePosition(int addrObjIdx) {
		String s = label_.call("getAddressBarcodePosition", addrObjIdx);
		// valueOf needs the reply to match a constant name exactly and throws
		// IllegalArgumentException otherwise.
		return AddressBarcodePosition.valueOf(s);
	}
	
	@Override
	public Label setAddressBarcodePosition(int addrObjIdx, AddressBarcodePosition barcodePosition) {
		label_.call("setAddressBarcodePosition", addrObjIdx, barcodePosition.toString());
		return this;
	}
	
	@Override
	public String getAddressText(int addrObjIdx) {
		return label_.call("getAddressText", addrObjIdx);
	}
	
	@Override
	public Label setAddressText(int addrObjIdx, String text) {
		label_.call("setAddressText", addrObjIdx, text);
		return this;
	}

	@Override
	public Bitmap getObjectImage(String objectName) {
		// Read through getObjectText because an image object's text is its Base64 image; a null or
		// empty reply gives null.
		String image64 = label_.call("getObjectText", objectName);
		if (image64 == null || image64.length() == 0) {
			return null;
		}
		// decodeByteArray returns null for bytes it cannot decode.
		byte[] bytes = Base64.decode(image64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	public Label setObjectImage(String objectName, Bitmap image) {
		setObjectText(objectName, encodeImage(image));
		return this;
	}

	/**
	 * Returns the image as Base64 PNG, as objects and label set records hold it.
	 */
	static String encodeImage(Bitmap image) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		boolean compressRes = image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
		if (!compressRes) {
			throw new FrameworkRuntimeException("unable to compress an image to PNG");
		}
		byte[] bitmapBytes = bos.toByteArray();
		return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	}
	
	@Override
	public PrintJob print(Printer printer, PrintParams params, LabelSet records) {
		JSONObject printParams = null;
		// Null params become an empty JSON object; other params must implement JsonSerialization,
		// or the cast fails.
		if (params != null) {
			printParams = ((JsonSerialization)params).toJsonObj();
		} else {
			printParams = new JSONObject();
		}

        String recordsXml = "";
        if (records != null) {
            // For LabelSetImpl, toString fetches the set's XML from the page; with no records an
            // empty string is sent.
            recordsXml = records.toString();
        }

		// The printer is named by getName, and the page replies with the id of a page-side print
		// job.
		String printJobObjId = label_.call("_printJsBridge", printer.getName(), printParams, recordsXml);
		
		return new PrintJobImpl(framework_, new JsObj(framework_.getJsBridge(), printJobObjId));
	}

	@Override
	public PrintJob print(Printer printer) {
		return print(printer, null, null);
	}

	@Override
	public PrintJob print(Printer printer, PrintParams params) {
		return print(printer, params, null);
	}

	@Override
	public PrintJob print(Printer printer, LabelSet records) {
		return print(printer, null, records);
	}
}
