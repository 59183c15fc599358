package com.ellaza.android.mapbarmap1;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Robolectric's TabHost shadow only records the tabs; screens that look up their tab indicators
 * in the TabWidget need the real TabHost, which this shadow calls through to.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {
	@RealObject
	private TabHost host;

	private TabHostReflector real() {
		return reflector(TabHostReflector.class, host);
	}

	@Implementation
	protected TabHost.TabSpec newTabSpec(String tag) {
		return real().newTabSpec(tag);
	}

	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		real().addTab(spec);
	}

	@Implementation
	protected void setCurrentTab(int index) {
		real().setCurrentTab(index);
	}

	@Implementation
	protected void setCurrentTabByTag(String tag) {
		real().setCurrentTabByTag(tag);
	}

	@Implementation
	protected int getCurrentTab() {
		return real().getCurrentTab();
	}

	@Implementation
	protected String getCurrentTabTag() {
		return real().getCurrentTabTag();
	}

	@Implementation
	protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
		real().setOnTabChangedListener(listener);
	}

	@Implementation
	protected View getCurrentView() {
		return real().getCurrentView();
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return real().getTabWidget();
	}

	/** The tab specs of the real TabHost keep their indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec extends ShadowTabHost.ShadowTabSpec {
		@RealObject
		private TabHost.TabSpec spec;

		private TabSpecReflector real() {
			return reflector(TabSpecReflector.class, spec);
		}

		@Implementation
		protected String getTag() {
			return real().getTag();
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(View view) {
			return real().setIndicator(view);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label) {
			return real().setIndicator(label);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label, Drawable icon) {
			return real().setIndicator(label, icon);
		}

		@Implementation
		protected TabHost.TabSpec setContent(int viewId) {
			return real().setContent(viewId);
		}

		@Implementation
		protected TabHost.TabSpec setContent(Intent intent) {
			return real().setContent(intent);
		}

		@Implementation
		protected TabHost.TabSpec setContent(TabHost.TabContentFactory factory) {
			return real().setContent(factory);
		}
	}

	@ForType(TabHost.TabSpec.class)
	interface TabSpecReflector {
		@Direct
		String getTag();

		@Direct
		TabHost.TabSpec setIndicator(View view);

		@Direct
		TabHost.TabSpec setIndicator(CharSequence label);

		@Direct
		TabHost.TabSpec setIndicator(CharSequence label, Drawable icon);

		@Direct
		TabHost.TabSpec setContent(int viewId);

		@Direct
		TabHost.TabSpec setContent(Intent intent);

		@Direct
		TabHost.TabSpec setContent(TabHost.TabContentFactory factory);
	}

	@ForType(TabHost.class)
	interface TabHostReflector {
		@Direct
		TabHost.TabSpec newTabSpec(String tag);

		@Direct
		void addTab(TabHost.TabSpec spec);

		@Direct
		void setCurrentTab(int index);

		@Direct
		void setCurrentTabByTag(String tag);

		@Direct
		int getCurrentTab();

		@Direct
		String getCurrentTabTag();

		@Direct
		void setOnTabChangedListener(TabHost.OnTabChangeListener listener);

		@Direct
		View getCurrentView();

		@Direct
		TabWidget getTabWidget();
	}
}
