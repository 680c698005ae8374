package com.gardelix.label.framework;

/**
 Print parameters, see {@link Framework#createLabelWriterPrintParams()} and
 {@link Framework#createTapePrintParams()}.
 */
public interface PrintParams {
}
