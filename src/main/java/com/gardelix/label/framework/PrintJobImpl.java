/*
 * Keeps the framework and the JS print job object; nothing is exposed through PrintJob.
 */
package com.gardelix.label.framework;

final class PrintJobImpl implements PrintJob {

	private Framework framework_;
	private JsObj printJob_;

	PrintJobImpl(Framework framework, JsObj printJob) {
		framework_ = framework;
		// The print job's JS object lives as long as this one.
		printJob_ = printJob;
	}
}
