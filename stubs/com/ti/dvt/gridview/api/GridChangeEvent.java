package com.ti.dvt.gridview.api;

import java.beans.PropertyChangeEvent;

/**
 * Stand-in for the grid view's API: the event that tells the grid to redraw, named by its last
 * argument.
 */
public class GridChangeEvent extends PropertyChangeEvent {

	public GridChangeEvent(Object source, Object node, Object oldValue,
			Object newValue, String eventName) {
		super(source, eventName, oldValue, newValue);
	}
}
