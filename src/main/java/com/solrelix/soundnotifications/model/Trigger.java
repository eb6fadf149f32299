package com.solrelix.soundnotifications.model;

/**
 * One app's row on the main screen: its name, package, icon path and the TriggerStatus ordinal of
 * its triggers.
 */
public class Trigger {
    public String appName;
    public String appPackage;
    public String appIcon;
    public int status;
}
