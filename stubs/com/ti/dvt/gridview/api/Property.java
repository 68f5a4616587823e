package com.ti.dvt.gridview.api;

/**
 * Stand-in for the grid view's API: a cell of a row, with its drop-down items and its error
 * tooltip.
 */
public interface Property {

	String getDisplayName();

	Object getValue();

	String[] getItems();

	String getToolTip();
}
