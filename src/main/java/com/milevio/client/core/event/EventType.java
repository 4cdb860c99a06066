/*
 * Event kinds with their numeric codes: session environment 2, error 3, custom 1000.
 */
package com.milevio.client.core.event;

public enum EventType {
	SESSION_ENV(2), ERROR(3), CUSTOM(1000);

	private final int value;

	EventType(int value) {
		this.value = value;
	}

	/* the "et" of the event's JSON */
	public final int getValue() {
		return value;
	}
}
