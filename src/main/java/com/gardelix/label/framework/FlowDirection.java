/*
 * Two directions; PrintParamsImpl sends the chosen one by its name.
 */
package com.gardelix.label.framework;

/**
 The direction the label content flows in when printed.
 */
public enum FlowDirection {
	LEFT_TO_RIGHT, RIGHT_TO_LEFT
}
