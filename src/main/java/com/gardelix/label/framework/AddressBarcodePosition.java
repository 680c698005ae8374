/*
 * Lists the three placements an address object's barcode can take.
 */
package com.gardelix.label.framework;

/**
 Where an address object prints its barcode; SUPPRESS prints none.
 */
public enum AddressBarcodePosition {
	ABOVE_ADDRESS, BELOW_ADDRESS, SUPPRESS
}
