package com.gardelix.label.framework;

/**
 Print parameters for Tape printers.
 */
public interface TapePrintParams extends PrintParams {
}
