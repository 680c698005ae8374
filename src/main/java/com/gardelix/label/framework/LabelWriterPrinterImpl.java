/*
 * A LabelWriter printer: the shared printer strings plus a two-roll flag that is fixed at
 * construction.
 */
package com.gardelix.label.framework;

final class LabelWriterPrinterImpl extends PrinterImpl implements LabelWriterPrinter {

	private final boolean isTwinTurbo_;

	LabelWriterPrinterImpl(String printerUri, String location, String modelName, String localName, boolean isTwinTurbo) {
		super(printerUri, location, modelName, localName);
		isTwinTurbo_ = isTwinTurbo;
	}

	@Override
	public boolean isTwinTurbo() {
		return isTwinTurbo_;
	}
}
