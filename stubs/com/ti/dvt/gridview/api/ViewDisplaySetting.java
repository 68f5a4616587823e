package com.ti.dvt.gridview.api;

/**
 * Stand-in for the grid view's API: how the grid lays out a controller's view.
 */
public class ViewDisplaySetting {

	public static class DisplayCharacteristics {
		public static final int VIEW_TABS_ON_SELECT_MODE = 1;
	}

	public ViewDisplaySetting(int characteristics) {
	}
}
