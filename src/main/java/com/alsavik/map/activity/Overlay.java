/*
 * A serializable record of one place, filled by MapPlugin from JSON and carried to MapActivity in
 * an intent extra, where it becomes a list row and a map marker.
 */
package com.alsavik.map.activity;

import java.io.Serializable;

public class Overlay implements Serializable{
	public String name;
	public double latitude;
	public double longitude;
	public String imgurl;
	public String address;
	public String tel;
	public String city;
	public String province;
	public String region;
	public String agencyId;
	public Overlay() {
		super();
	}

	/**
	 * Leaves city, province, region and agencyId null.
	 */
	public Overlay(String name, double latitude, double longitude,
			String imgurl, String address, String tel) {
		super();
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.imgurl = imgurl;
		this.address = address;
		this.tel = tel;
	}

}
