package com.galbedor.managepro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow never puts the tab indicators into the TabWidget;
 * these empty shadows take its place so that the platform's TabHost and TabSpec code runs as on a device.
 */
@Implements(value = TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(className = "android.widget.TabHost$TabSpec")
	public static class RealTabSpec {
	}
}
