/*
 * Roll choices for a job, sent by their names.
 */
package com.gardelix.label.framework;

/**
 The roll of a TwinTurbo LabelWriter that a job prints on.
 */
public enum TwinTurboRoll {
	AUTO, LEFT, RIGHT
}
