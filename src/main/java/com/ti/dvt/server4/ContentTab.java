package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.Tab;

/**
 * A tab of a module: one of the module's views on the ROV server.
 */
public class ContentTab implements Tab {

	private String displayName;
	private String viewType;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
}
