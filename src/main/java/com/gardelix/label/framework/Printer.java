/*
 * All values are plain strings, which PrinterImpl fixes at construction.
 */
package com.gardelix.label.framework;

/**
 A printer found by the Framework, see {@link Framework#getPrinters()}.
 */
public interface Printer {

	/** The printer's local name. Labels are printed to the printer of this name. */
	String getName();

	String getPrinterUri();

	String getLocation();

	String getModelName();
}
