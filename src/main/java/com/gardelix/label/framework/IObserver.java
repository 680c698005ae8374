/*
 * Callback that NotificationCenter invokes, on the sending thread, for each matching notification.
 */
package com.gardelix.label.framework;

/**
 * Receives notifications from a NotificationCenter.
 */
interface IObserver {
	void notify(Notification n);
}
