package com.gardelix.label.framework;

/**
 Print parameters for LabelWriter printers.
 */
public interface LabelWriterPrintParams extends PrintParams {
}
