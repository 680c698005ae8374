/*
 * Keeps observer and name pairs and hands each notification to every pair whose name matches or is
 * null. Registration is locked, while delivery works on a copy, so an observer can register or
 * remove itself inside notify.
 */
package com.gardelix.label.framework;

import java.util.ArrayList;

/**
 * Delivers notifications to the observers registered for their name. An observer registered with a
 * null name receives every notification.
 */
final class NotificationCenter {

	/**
	 * Each entry is {observer, name}, and the same observer may appear more than once.
	 */
	private final ArrayList<Object[]> observers_ = new ArrayList<Object[]>();

	synchronized void addObserver(IObserver observer, String name) {
		observers_.add(new Object[] { observer, name });
	}

	synchronized void removeObserver(IObserver observer) {
		// Counting down keeps a removal from skipping the next entry; every entry for the observer
		// goes, matched by identity.
		for (int i = observers_.size() - 1; i >= 0; i--) {
			if (observers_.get(i)[0] == observer) {
				observers_.remove(i);
			}
		}
	}

	void sendNotification(Notification n) {
		ArrayList<Object[]> observers;
		synchronized (this) {
			// The copy lets notify run without the lock, so a slow observer doesn't block
			// registration.
			observers = new ArrayList<Object[]>(observers_);
		}
		for (Object[] o : observers) {
			if (o[1] == null || o[1].equals(n.getName())) {
				((IObserver) o[0]).notify(n);
			}
		}
	}
}
