package com.valmelio.plugins;

import android.app.Activity;

import org.apache.cordova.ConfigXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Cordova's parser of the app's config.xml, which also keeps the version of the widget.
 */
public class ConfigXmlParserSub extends ConfigXmlParser {
	private String version;

	@Override
	public void handleStartTag(XmlPullParser xml) {
		if ("widget".equals(xml.getName())) {
			version = xml.getAttributeValue(null, "version");
		}
		super.handleStartTag(xml);
	}

	/**
	 * 获取config.xml中widget的version
	 */
	public String getVersionInfo(Activity activity) {
		parse(activity);
		return version;
	}
}
