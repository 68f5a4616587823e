package com.ti.dvt.gridview.api;

/**
 * Stand-in for the grid view's API: a row or tree node that the grid shows.
 */
public interface Node {

	String getDisplayName();
}
