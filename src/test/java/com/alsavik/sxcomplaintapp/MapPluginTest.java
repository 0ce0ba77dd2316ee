/*
 * Drives MapPlugin through the Cordova host. Agencies sent by echo appear in MapActivity as list
 * rows and map markers. The picker started by selectAddress searches, pages and answers the place
 * picked from the list or the map, and getCurrentPosition answers a city. Activities the plugin
 * starts are built by Robolectric from the recorded intents, and idle() runs the main looper so
 * posted work lands before each assertion.
 */
package com.alsavik.sxcomplaintapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavik.map.activity.LocationActivity;
import com.alsavik.map.activity.MapActivity;
import com.alsavik.map.activity.MapPlugin;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class MapPluginTest extends HostTest {
	/**
	 * What requestPermission asks for when nothing is granted, in the order it asks; the last test
	 * compares them joined.
	 */
	private static final String[] ALL = {Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE};

	/** The device's position, as its GPS would give it. */
	private void deviceAt(double latitude, double longitude) {
		shadowOf(main.getApplication()).grantPermissions(ALL);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The location client reads this GPS last known position when its option turns GPS on, so
		// this becomes the device's position for the plugin.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A finger on the map, right and down of its centre. */
	private static void tap(View map, float right, float down) {
		// Turns offsets from the centre into view coordinates, e.g. a 480 by 800 view with right
		// 150 and down 150 gives x 390, y 550. The map view acts on touch up only, and idle() then
		// runs anything the tap posted.
		float x = map.getWidth() / 2f + right, y = map.getHeight() / 2f + down;
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static String agency(String name, String latitude, String logo) {
		// Uses single-quoted JSON, which org.json reads. A latitude of 37.86 gets lonitude 112.56,
		// while a blank one gives an empty lonitude as well.
		return "{name:'" + name + "',agencyId:'1',cityName:'太原市',province:'山西省',regionName:'迎泽区',"
				+ "phone:'0351-1',latitude:'" + latitude + "',lonitude:'" + (latitude.trim().isEmpty() ? "" : "112.56")
				+ "',address:'迎泽大街1号',logo:'" + logo + "'}";
	}

	@Test
	public void initsdkReadiesImageLoader() throws Exception {
		assertEquals("OK:OK", exec("MapPlugin", "initsdk", "[]").only());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void echoShowsAgenciesAsListAndMarkers() throws Exception {
		exec("MapPlugin", "initsdk", "[]");
		String logo = "file://" + new File("src/main/res/drawable/location.png").getAbsolutePath();
		exec("MapPlugin", "echo", "[" + agency("甲", "37.86", logo) + "," + agency("乙", " ", "") + "]");
		// Robolectric records but does not launch the activity that echo started, so the test
		// builds it from that intent.
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		idle();
		ListView list = activity.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("甲 0351-1 山西省太原市迎泽区迎泽大街1号",
				text(row, R.id.name) + " " + text(row, R.id.tel) + " " + text(row, R.id.address));

		View map = activity.findViewById(R.id.bmapView);
		// Picking 乙, which has no position, still switches from list to map and shows its card.
		shadowOf(list).performItemClick(1);
		idle();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("乙", text(map, R.id.name));
		click(activity, R.id.tvList);
		shadowOf(list).performItemClick(0);
		idle();
		assertEquals("甲 山西省太原市迎泽区迎泽大街1号 0351-1",
				text(map, R.id.name) + " " + text(map, R.id.address) + " " + text(map, R.id.tel));
		ImageView iv = map.findViewById(R.id.iv);
		// The logo loads off the main thread, so the loop polls up to 100 times 50 ms apart, about
		// 5 s. It runs the looper each time until the bitmap is 24 wide.
		for (int i = 0; i < 100 && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() != 24; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(24, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());

		// At zoom z a pixel spans 360 / (256 × 2^z) degrees, and a hit needs 24 pixels. So a tap
		// 150 pixels right and down misses 甲's marker and the card goes, while the centre, where 甲
		// is shown, hits it again.
		tap(map, 150, 150);
		assertNull(map.findViewById(R.id.name));
		tap(map, 0, 0);
		assertEquals("甲", text(map, R.id.name));

		click(activity, R.id.tvList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.getVisibility());
		click(activity, R.id.ivBack);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Kept so finish() can hand the picker's result back under the same request intent.
	 */
	private IntentForResult started;

	private LocationActivity selectAddress(Answer answer) throws Exception {
		answer.handled = plugin("MapPlugin").execute("selectAddress", new JSONArray(), answer);
		started = shadowOf(main).getNextStartedActivityForResult();
		LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, started.intent).setup().get();
		idle();
		return activity;
	}

	/** The picker's result goes back through MainActivity, as Android hands it on. */
	private void finish(LocationActivity activity) {
		assertTrue(activity.isFinishing());
		// receiveResult calls MainActivity's onActivityResult with the picker's result code and
		// data. Cordova's activity then passes them to the plugin that started the picker.
		shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
	}

	private void search(LocationActivity activity, String keyword) {
		((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
		click(activity, R.id.tvsearch);
	}

	/** Scrolls the list until its footer shows and stops there. */
	private static void scrollToFooter(ListView list) {
		// Reports the last 8 rows as shown, then the scroll as stopped. With 11 rows, onScroll
		// gets first 3, 8 shown and 11 in all, which is the end of the list.
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int rows = list.getAdapter().getCount();
		listener.onScroll(list, rows - 8, 8, rows);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** A finger on the list's footer, with the last row shown above it, as the user taps it. */
	private static void tapFooter(ListView list) {
		int footer = list.getAdapter().getCount() - 1;
		// Selects the row above the footer so both are laid out, then lets the layout run. It then
		// taps the footer's middle, whose offset from the list's centre is (top + bottom - height)
		// / 2: top 700 and bottom 760 in an 800-high list give 330.
		list.setSelection(footer - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = list.getChildAt(footer - list.getFirstVisiblePosition());
		tap(list, 0, (row.getTop() + row.getBottom() - list.getHeight()) / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Keyword search page by page, then a list pick answers that place. */
	@Test
	public void selectAddressSearchesAndAnswersListPick() throws Exception {
		Answer answer = new Answer();
		LocationActivity activity = selectAddress(answer);
		ListView list = activity.findViewById(R.id.listview);
		search(activity, "服务站");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bmapView).getVisibility());
		// The first page gives 10 places and the footer row. Reaching the footer loads 2 more, and
		// reaching it again adds none.
		assertEquals(10 + 1, list.getAdapter().getCount());
		scrollToFooter(list);
		assertEquals(12 + 1, list.getAdapter().getCount());
		scrollToFooter(list);
		assertEquals(12 + 1, list.getAdapter().getCount());
		assertEquals("没有更多了", text(activity.getWindow().getDecorView(), R.id.tv_load_more));
		tapFooter(list);
		assertFalse(activity.isFinishing());
		// Row 1 is the second place; picking it answers it as JSON split into province, city,
		// district and street.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("迎泽区消费者服务站 0351-7000002 山西省太原市迎泽区迎泽大街88号",
				text(row, R.id.name) + " " + text(row, R.id.tel) + " " + text(row, R.id.address));

		shadowOf(list).performItemClick(1);
		idle();
		finish(activity);
		assertEquals("OK:{\"province\":\"山西省\",\"city\":\"太原市\",\"district\":\"迎泽区\","
				+ "\"address\":\"迎泽大街88号\",\"name\":\"迎泽区消费者服务站\"}", answer.only());
	}

	/** A place tapped on the map, cancelled, tapped again and confirmed. */
	@Test
	public void selectAddressAnswersConfirmedMapPick() throws Exception {
		// The position is chosen so that a tap at the map's centre falls within 24 pixels of that
		// service station and counts as a place click.
		deviceAt(37.8820, 112.5780);
		Answer answer = new Answer();
		LocationActivity activity = selectAddress(answer);
		View map = activity.findViewById(R.id.bmapView);
		tap(map, 0, 0);
		assertEquals("杏花岭区消费者服务站 山西省太原市杏花岭区府东街21号", text(map, R.id.tvName) + " " + text(map, R.id.address));
		click(activity, R.id.cancel);
		assertNull(map.findViewById(R.id.tvName));
		tap(map, 0, 0);
		click(activity, R.id.confirm);
		finish(activity);
		assertEquals("OK:{\"province\":\"山西省\",\"city\":\"太原市\",\"district\":\"杏花岭区\","
				+ "\"address\":\"府东街21号\",\"name\":\"杏花岭区消费者服务站\"}", answer.only());
	}

	/** The picker's other paths: blank keyword, emptied box, nothing found, back. */
	@Test
	public void selectAddressEdgesAnswerNothing() throws Exception {
		Answer answer = new Answer();
		LocationActivity activity = selectAddress(answer);
		ListView list = activity.findViewById(R.id.listview);
		search(activity, "服务站");
		// A blank keyword leaves only the footer row and brings the map back.
		search(activity, "  ");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bmapView).getVisibility());
		search(activity, "机场");
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		// Back finishes the picker without a pick, and the plugin sends no answer at all.
		click(activity, R.id.ivBack);
		finish(activity);
		assertTrue(answer.results.isEmpty());
	}

	@Test
	public void getCurrentPositionAnswersCity() throws Exception {
		deviceAt(40.0770, 113.3000);
		// The fix is posted to the main looper after execute returns, so the answer is read only
		// after idle().
		Answer answer = exec("MapPlugin", "getCurrentPosition", "[]");
		idle();
		assertEquals("OK:大同市", answer.only());
	}

	/** No position, an unknown action, and an agency that lacks a key. */
	@Test
	public void failuresAnswerErrorOrThrow() throws Exception {
		// No position is set here, so the fix holds Double.MIN_VALUE for both coordinates and the
		// plugin answers an error.
		Answer answer = exec("MapPlugin", "getCurrentPosition", "[]");
		idle();
		assertEquals("ERROR:定位失败", answer.only());
		// An unknown action returns false with no answer, unlike AppPlugin, which answers
		// INVALID_ACTION.
		answer = exec("MapPlugin", "route", "[]");
		assertFalse(answer.handled);
		assertTrue(answer.results.isEmpty());
		try {
			// An agency with only a name throws JSONException out of execute before any
			// MapActivity starts.
			exec("MapPlugin", "echo", "[{name:'甲'}]");
			fail();
		} catch (JSONException expected) {
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void requestPermissionAsksForWhatIsNotGranted() throws Exception {
		MapPlugin plugin = (MapPlugin) plugin("MapPlugin");
		plugin.requestPermission(null);
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(String.join(",", ALL), String.join(",", asked.requestedPermissions));
		shadowOf(main.getApplication()).grantPermissions(ALL);
		plugin.requestPermission(null);
		assertSame(asked, shadowOf(main).getLastRequestedPermission());
	}
}
