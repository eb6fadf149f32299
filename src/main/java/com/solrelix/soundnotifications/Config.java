/*
 * Holds app-wide constants: a logging flag, a log tag, and the notification listener's component
 * name in package/class form.
 */
package com.solrelix.soundnotifications;

public class Config {
	
	public static final boolean LOG = true;
	public static final String ACCESSIBILITY_TAG		= "Accessibility Service";
	public static final String ACCESSIBILITY_SERVICE_NAME	= "com.solrelix.soundnotifications/com.solrelix.soundnotifications.service.NotificationListenerService";

	public static final String DOMAIN_URL 			= "";
}
