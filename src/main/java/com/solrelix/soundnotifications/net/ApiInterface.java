/*
 * Declares the Retrofit service contract that ApiHelper passes to RestAdapter.create.
 */
package com.solrelix.soundnotifications.net;

public interface ApiInterface {
}
