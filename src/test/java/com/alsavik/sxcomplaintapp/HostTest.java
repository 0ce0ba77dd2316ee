package com.alsavik.sxcomplaintapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the Cordova host and plays the web page's part: a call reaches the plugin that Cordova
 * created from config.xml, and the answers are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected MainActivity main;

	@Before
	public void startHost() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected CordovaWebView appView() throws Exception {
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		return (CordovaWebView) field.get(main);
	}

	protected CordovaPlugin plugin(String service) throws Exception {
		return appView().getPluginManager().getPlugin(service);
	}

	/** cordova.exec(success, error, service, action, args) as the page calls it. */
	protected Answer exec(String service, String action, String args) throws Exception {
		Answer answer = new Answer();
		answer.handled = plugin(service).execute(action, new JSONArray(args), answer);
		return answer;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A CallbackContext that records what the plugin sends back. */
	protected static class Answer extends CallbackContext {
		public final List<PluginResult> results = new ArrayList<PluginResult>();
		public boolean handled;

		Answer() {
			super("test", null);
		}

		@Override
		public void sendPluginResult(PluginResult result) {
			results.add(result);
		}

		/** The only answer: its status and message. */
		public String only() {
			if (results.size() != 1) {
				throw new AssertionError("answers: " + results.size());
			}
			PluginResult r = results.get(0);
			return PluginResult.Status.values()[r.getStatus()] + ":"
					+ (r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage());
		}
	}
}
