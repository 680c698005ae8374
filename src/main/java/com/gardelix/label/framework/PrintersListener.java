package com.gardelix.label.framework;

import java.util.EventListener;

/**
 Listener for printer related events, see {@link Framework#setPrintersListener(PrintersListener)}.
 */
public interface PrintersListener extends EventListener {

	/** Called when a printer is added. The event holds the whole current printer list. */
	void newPrintersFound(NewPrintersFoundEvent e);

	/** Called when no printer could be added for a printer URI. */
	void printerLookupFailure(PrinterLookupFailureEvent e);
}
