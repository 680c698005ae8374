package com.gardelix.label.framework;

/**
 A print job started by {@link Label#print(Printer)}.
 */
public interface PrintJob {
}
