/*
 * Stores the four strings given at construction and returns them unchanged. Nothing is checked, so
 * null passes straight through to callers.
 */
package com.gardelix.label.framework;

/**
 * What LabelWriterPrinterImpl and TapePrinterImpl share.
 */
abstract class PrinterImpl implements Printer {

	private final String printerUri_;
	private final String location_;
	private final String modelName_;
	private final String localName_;

	PrinterImpl(String printerUri, String location, String modelName, String localName) {
		printerUri_ = printerUri;
		location_ = location;
		modelName_ = modelName;
		localName_ = localName;
	}

	@Override
	public String getName() {
		// The name is the local name given at construction, not the model name.
		return localName_;
	}

	@Override
	public String getPrinterUri() {
		return printerUri_;
	}

	@Override
	public String getLocation() {
		return location_;
	}

	@Override
	public String getModelName() {
		return modelName_;
	}
}
