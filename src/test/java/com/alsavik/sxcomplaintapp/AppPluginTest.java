/*
 * Exercises AppPlugin through the Cordova host that HostTest starts. External storage is mounted
 * before each test, and the local resource folder is taken as sxcomplaintapp under it. Calls go
 * through exec and are read back as status:message. Each test checks that answer and, where the
 * plugin acts on files or starts an activity, the files or the recorded intent as well.
 */
package com.alsavik.sxcomplaintapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.valmelio.plugins.AppPlugin;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppPluginTest extends HostTest {
	private File local;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		local = new File(Environment.getExternalStorageDirectory(), "sxcomplaintapp");
	}

	/**
	 * Builds a package whose www/js/app.js has no folder entry of its own, so unpacking must
	 * create folders both from entries and from file paths.
	 */
	private File wgt() throws Exception {
		File wgt = File.createTempFile("update", ".wgt");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wgt))) {
			zip.putNextEntry(new ZipEntry("www/"));
			zip.putNextEntry(new ZipEntry("www/index.html"));
			zip.write("<html>1.0.3</html>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("www/js/app.js"));
			zip.write("var v = 3;".getBytes(StandardCharsets.UTF_8));
		}
		return wgt;
	}

	/**
	 * Gives the JSON array text the page would pass, e.g. ["a","1.0.3"] for args("a", "1.0.3").
	 */
	private String args(Object... values) {
		return new JSONArray(Arrays.asList(values)).toString();
	}

	/** config.xml's version, then a wgt package unpacked and its version recorded. */
	@Test
	public void installWgtUnpacksPackageAndRecordsVersion() throws Exception {
		// The first answer comes before any local version exists; the last, 1.0.3, is the one
		// installWgt recorded.
		assertEquals("OK:1.0.2", exec("AppPlugin", "getLocalVersion", "[]").only());
		String wgt = "file://" + wgt().getPath();
		assertEquals("OK:安装成功", exec("AppPlugin", "installWgt", args(wgt, "1.0.3")).only());
		assertEquals("<html>1.0.3</html>",
				new String(Files.readAllBytes(new File(local, "www/index.html").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(local, "www/js/app.js").isFile());
		assertEquals("OK:1.0.3", exec("AppPlugin", "getLocalVersion", "[]").only());
	}

	@Test
	public void getLocalVersionCodeAnswersInstalledApp() throws Exception {
		// Code and name are joined by a comma: 10002 goes with 1.0.2.
		assertEquals("OK:10002,1.0.2", exec("AppPlugin", "getLocalVersionCode", "[]").only());
	}

	/** The installer starts and the local resources are dropped. */
	@Test
	public void installAppStartsInstallerAndDropsLocalResources() throws Exception {
		// The folder is made first so the final assertFalse shows that the plugin deleted it, not
		// that it never existed.
		assertTrue(new File(local, "www").mkdirs());
		File apk = File.createTempFile("app", ".apk");
		assertEquals("OK:安装成功", exec("AppPlugin", "installApp", args(apk.getPath())).only());
		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("file", installer.getData().getScheme());
		assertEquals(apk.getPath(), installer.getData().getPath());
		assertFalse(local.exists());
	}

	@Test
	public void unknownActionAnswersInvalidAction() throws Exception {
		Answer answer = exec("AppPlugin", "uninstall", "[]");
		assertTrue(answer.handled);
		assertEquals("INVALID_ACTION:Invalid action", answer.only());
	}

	@Test
	public void verifyStoragePermissionsAsksUntilGranted() throws Exception {
		AppPlugin plugin = (AppPlugin) plugin("AppPlugin");
		// Nothing is granted at first, so the call returns false and asks for read and write. Once
		// write alone is granted, it returns true and asks nothing, which the unchanged last
		// request shows.
		assertFalse(plugin.verifyStoragePermissions(main));
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(plugin.verifyStoragePermissions(main));
		assertSame(asked, shadowOf(main).getLastRequestedPermission());
	}

	@Test
	public void failuresAnswerError() throws Exception {
		File missing = new File(local.getParentFile(), "missing.wgt");
		assertEquals("ERROR:安装失败", exec("AppPlugin", "installWgt", args(missing.getPath(), "1.0.3")).only());
		assertEquals("ERROR:安装失败", exec("AppPlugin", "installApp", args(missing.getPath())).only());
		// A failed installApp must start no installer activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("ERROR:没有sdcard，不支持本地资源升级", exec("AppPlugin", "getLocalVersion", "[]").only());
		assertEquals("ERROR:没有sdcard，不支持资源升级", exec("AppPlugin", "installWgt", args(missing.getPath(), "1.0.3")).only());
	}
}
