/*
 * Event passed to PrintersListener.printerLookupFailure, holding the printer URI and location for
 * which no printer could be added.
 */
package com.gardelix.label.framework;

import java.util.EventObject;

public class PrinterLookupFailureEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String printerUri_;
	private final String printerLocation_;

	/**
	 * Nothing is checked, so null or empty values are stored and later returned unchanged.
	 */
	public PrinterLookupFailureEvent(Object source, String printerUri, String printerLocation) {
		super(source);
		printerUri_ = printerUri;
		printerLocation_ = printerLocation;
	}

	public String getPrinterUri() {
		return printerUri_;
	}

	public String getPrinterLocation() {
		return printerLocation_;
	}
}
