/*
 * Records a version string in a file named version inside a local resource folder, reads it back,
 * and unpacks zip packages into a folder. Reading and writing share that file name and UTF-8. Each
 * public method turns an IOException into null or false instead of throwing. The private copy
 * helper moves the bytes both for reading the version and for unpacking.
 */
package com.valmelio.plugins;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 本地资源的版本记录，以及wgt包（zip）的解压
 */
public class VersionUtil {

	private static final String VERSION_FILE = "version";

	/**
	 * 读取本地资源目录中记录的版本，没有时返回null
	 */
	public static String readVersion(String path) {
		File file = new File(path, VERSION_FILE);
		// A missing file, or a folder with that name, gives null, as does a read error.
		if (!file.isFile()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(file)) {
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 把版本写入本地资源目录
	 */
	public static boolean writeVersionToLocal(String version, String path) {
		File dir = new File(path);
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, VERSION_FILE))) {
			out.write(version.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 把wgt包解压到目标目录，包括其中的文件夹
	 */
	public static boolean Unzip(String zipPath, String destPath) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry may come without an entry for its folder, so the parent is made
				// first. Otherwise FileOutputStream would fail and Unzip would return false.
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					copy(in, out);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
