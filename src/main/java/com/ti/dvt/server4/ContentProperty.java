/*
 * Holds one field of a view row as its setters give it; of its data, only the display name, value,
 * items and tooltip can be read back.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.Property;

import org.eclipse.swt.graphics.RGB;

/**
 * A field of a tab view's row. The error, if any, is the tooltip.
 */
public class ContentProperty implements Property {

	private String viewName;
	private String displayName;
	private String propertyName;
	private int alignment;
	private Class<?> type;
	private Class<?> editorType;
	private Object value;
	/**
	 * This is non-null for a drop-down field; the tests expect a field over two symbols to read
	 * "..." with items 7 and 8.
	 */
	private String[] items;
	private RGB backgroundColor;
	/**
	 * This is null where the field was read, or else the read error; the tests expect a field with
	 * a missing symbol to carry its message here.
	 */
	private String toolTip;

	public ContentProperty(String viewName) {
		this.viewName = viewName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public void setEditorType(Class<?> editorType) {
		this.editorType = editorType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public void setBackgroundColor(RGB backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
}
