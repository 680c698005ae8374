package com.gardelix.label.framework;

/**
 A set of records to print a label with, one label per record. Create it with
 {@link Framework#createLabelSet()}.
 */
public interface LabelSet {

	/**
	 Adds a new record to the set.
	 @return the new record
	 */
	LabelSetRecord addRecord();
}
