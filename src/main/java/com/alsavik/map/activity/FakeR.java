package com.alsavik.map.activity;

import android.content.Context;

/**
 * Looks resources up by type and name at run time, so the plugin's code needs no R of the app.
 */
public class FakeR {
	private Context context;

	public FakeR(Context context) {
		this.context = context;
	}

	public int getId(String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
