package com.ti.dvt.gridview.api;

/**
 * Stand-in for the grid view's API: a tab that the grid shows for a node.
 */
public interface Tab {

	String getDisplayName();
}
