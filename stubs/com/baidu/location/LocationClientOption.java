package com.baidu.location;

/** Stand-in for the Baidu location SDK here: what a LocationClient is asked for. */
public class LocationClientOption {
	boolean isNeedAddress;
	boolean openGps;
	String coorType;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
