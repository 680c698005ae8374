/*
 * Event given to newPrintersFound; it hands back the printer list it was given, without copying
 * it.
 */
package com.gardelix.label.framework;

import java.util.EventObject;

public class NewPrintersFoundEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a serialized and restored event returns null here.
	 */
	private final transient Iterable<Printer> printers_;

	public NewPrintersFoundEvent(Object source, Iterable<Printer> printers) {
		super(source);
		printers_ = printers;
	}

	public Iterable<Printer> getPrinters() {
		return printers_;
	}
}
