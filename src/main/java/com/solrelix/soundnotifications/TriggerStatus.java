/*
 * Defines three trigger states, with a draft state alongside on and off.
 */
package com.solrelix.soundnotifications;

public enum TriggerStatus {
	DRAFT,
	ON,
	OFF
}
