/*
 * Holds one node's data as its setters give it: a tree node with its children and tabs, or a view
 * row with its properties. The arrays are stored and returned as given, with no copy.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.Node;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * A node of the module tree, or a row of a tab view. Modules hold their tabs, rows hold their
 * properties.
 */
public class ContentNode implements Node {

	private String displayName;
	/**
	 * The dotted full name, such as z.knl.Task, by which ViewManager keys a module's views and
	 * ROVView names the module to the server.
	 */
	private String fullName;
	private String propertyName;
	private Image icon;
	private Image nIcon;
	private RGB foregroundColor;
	private boolean expandAll = false;

	/**
	 * Stays null until set, so code that walks the children needs it set first.
	 */
	private ContentNode[] children;
	/**
	 * The server reader sets this on each module node, one entry per view of the module.
	 */
	private ContentTab[] tabs;
	/**
	 * ROVView.getNodeProperties returns this array as it is.
	 */
	private ContentProperty[] properties;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public void setNIcon(Image nIcon) {
		this.nIcon = nIcon;
	}

	public void setForegroundColor(RGB foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public void setExpandAll(boolean expandAll) {
		this.expandAll = expandAll;
	}

	public ContentNode[] getChildren() {
		return children;
	}

	public void setChildren(ContentNode[] children) {
		this.children = children;
	}

	public ContentTab[] getTabs() {
		return tabs;
	}

	public void setTabs(ContentTab[] tabs) {
		this.tabs = tabs;
	}

	public ContentProperty[] getProperties() {
		return properties;
	}

	public void setProperties(ContentProperty[] properties) {
		this.properties = properties;
	}
}
