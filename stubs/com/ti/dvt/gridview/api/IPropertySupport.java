package com.ti.dvt.gridview.api;

/**
 * Stand-in for the grid view's API: what the grid asks of the controller and of each tab's view.
 */
public interface IPropertySupport {

	Node[] getParentNodes() throws Exception;

	Property[] getNodeProperties(Node node) throws Exception;
}
