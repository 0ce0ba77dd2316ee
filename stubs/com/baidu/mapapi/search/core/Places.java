package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu search server here: the places of places.tsv beside this file. */
public final class Places {
	/** How far a reverse lookup reaches, in metres. */
	public static final double NEAR = 5000;
	public static final List<String[]> ROWS = new ArrayList<String[]>();

	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("#")) {
					ROWS.add(line.split("\t"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static LatLng location(String[] row) {
		return new LatLng(Double.parseDouble(row[2]), Double.parseDouble(row[3]));
	}

	public static String address(String[] row) {
		return row[4] + row[5] + row[6] + row[7] + row[8];
	}

	/** Metres between two points, on a plane, which is close enough within a city. */
	public static double metres(LatLng a, LatLng b) {
		double north = (a.latitude - b.latitude) * 111320;
		double east = (a.longitude - b.longitude) * 111320 * Math.cos(Math.toRadians(a.latitude));
		return Math.sqrt(north * north + east * east);
	}

	/** The place nearest to point within the given metres, or null. */
	public static String[] nearest(LatLng point, double within) {
		String[] best = null;
		for (String[] row : ROWS) {
			double d = metres(point, location(row));
			if (d <= within) {
				within = d;
				best = row;
			}
		}
		return best;
	}
}
