/*
 * layoutMode and align are ignored in this stub, whereas the Baidu SDK uses them to place the
 * view.
 */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK here: places a view that is added to the MapView at a position. */
public class MapViewLayoutParams extends ViewGroup.LayoutParams {
	public enum ELayoutMode {
		mapMode
	}

	public final LatLng position;
	public final int yOffset;

	MapViewLayoutParams(Builder b) {
		super(b.width, WRAP_CONTENT);
		position = b.position;
		yOffset = b.yOffset;
	}

	public static class Builder {
		private int width = WRAP_CONTENT;
		private int yOffset;
		private LatLng position;

		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(this);
		}
	}
}
