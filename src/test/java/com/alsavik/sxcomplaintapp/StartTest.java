/*
 * Runs on HostTest's host, which builds MainActivity before each test. The plugins are reached
 * through the web view's plugin manager by service name, and the loaded page is read from
 * Robolectric's shadow of the Android WebView.
 */
package com.alsavik.sxcomplaintapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alsavik.map.activity.DemoApplication;
import com.alsavik.map.activity.MapPlugin;
import com.valmelio.plugins.AppPlugin;

import org.junit.Test;

public class StartTest extends HostTest {
	/** The app starts, with both plugins resolved from config.xml and the launch page loaded. */
	@Test
	public void startsWithBothPlugins() throws Exception {
		assertTrue(main.getApplication() instanceof DemoApplication);
		assertTrue(plugin("MapPlugin") instanceof MapPlugin);
		assertTrue(plugin("AppPlugin") instanceof AppPlugin);
		WebView webView = (WebView) appView().getView();
		assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
	}
}
