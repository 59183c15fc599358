package com.ellaza.android.mapbarmap1;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never puts their indicators into
 * the TabWidget; the tab screens (city, bus plans, drive or walk) read them back from there. With this shadow, which replaces
 * nothing, the framework's TabHost runs as it is.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/** Its tab specs likewise. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
