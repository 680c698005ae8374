package com.gardelix.label.framework;

/**
 A LabelWriter printer.
 */
public interface LabelWriterPrinter extends Printer {

	/** Returns true when the printer holds two label rolls. */
	boolean isTwinTurbo();
}
