/*
 * Adds to Printer one flag, fixed when TapePrinterImpl is built.
 */
package com.gardelix.label.framework;

/**
 A Tape printer.
 */
public interface TapePrinter extends Printer {

	boolean isAutoCutSupported();
}
