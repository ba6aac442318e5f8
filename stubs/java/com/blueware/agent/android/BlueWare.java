// Stand-in for the BlueWare APM agent entry point (com.blueware.agent.android.BlueWare), written from
// this app's callers. Nothing is monitored or reported; start() does nothing.
package com.blueware.agent.android;

import android.content.Context;

public class BlueWare {

	private final String applicationToken;

	private BlueWare(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	public static BlueWare withApplicationToken(String applicationToken) {
		return new BlueWare(applicationToken);
	}

	public void start(Context context) {
	}
}
