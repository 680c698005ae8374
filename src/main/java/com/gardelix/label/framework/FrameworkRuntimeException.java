/*
 * Unchecked error carrying only a message; PrintParamsImpl wraps org.json failures in it.
 */
package com.gardelix.label.framework;

/**
 Thrown when the label framework fails, e.g. when its JS side reports an error.
 */
public class FrameworkRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FrameworkRuntimeException(String message) {
		super(message);
	}
}
