/*
 * Two cut choices, sent by their names.
 */
package com.gardelix.label.framework;

/**
 How the printed Tape labels are cut.
 */
public enum TapeCutMode {
	AUTO_CUT, CHAIN_MARKS
}
