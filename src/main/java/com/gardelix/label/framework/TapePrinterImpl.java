/*
 * A Tape printer: the shared printer strings plus an auto-cut flag that is fixed at construction.
 */
package com.gardelix.label.framework;

final class TapePrinterImpl extends PrinterImpl implements TapePrinter {

	private final boolean isAutoCutSupported_;

	TapePrinterImpl(String printerUri, String location, String modelName, String localName, boolean isAutoCutSupported) {
		super(printerUri, location, modelName, localName);
		isAutoCutSupported_ = isAutoCutSupported;
	}

	@Override
	public boolean isAutoCutSupported() {
		return isAutoCutSupported_;
	}
}
