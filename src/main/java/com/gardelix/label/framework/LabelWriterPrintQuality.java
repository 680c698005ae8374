/*
 * Quality choices for a LabelWriter job, sent by their names.
 */
package com.gardelix.label.framework;

/**
 The print quality of a LabelWriter print job.
 */
public enum LabelWriterPrintQuality {
	AUTO, TEXT, BARCODE_AND_GRAPHICS
}
