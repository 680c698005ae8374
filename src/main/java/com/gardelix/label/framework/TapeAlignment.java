/*
 * Three alignment choices, sent by their names.
 */
package com.gardelix.label.framework;

/**
 The alignment of a Tape label's content.
 */
public enum TapeAlignment {
	CENTER, LEFT, RIGHT
}
