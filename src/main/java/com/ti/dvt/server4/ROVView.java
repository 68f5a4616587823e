/*
 * Answers the grid's polls for one module's tab from state that the reader thread fills in. The
 * first poll after construction or after setStale queues a ViewRequest and throws
 * DataNotAvailableException. Later polls throw the same until putResult or putException arrives,
 * then return the rows or throw ReadingErrorException. Each method that touches this state is
 * synchronized, because the polls and the reader run on different threads.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.server4.servers.IServerReader;
import com.ti.dvt.server4.servers.ServerReader;
import com.ti.dvt.server4.servers.ServerRequest;

/**
 * The view of one module's tab. Like the controller's tree, its rows are asked for on the first
 * poll and returned once the reader has put them.
 */
public class ROVView implements IPropertySupport, IServerReader.IServerClient {

	private ServerReader reader;
	private String modName;
	private String tabName;

	private boolean requested = false;
	private ContentNode[] result = null;
	private String exception = null;

	public ROVView(ServerReader reader, String modName, String tabName) {
		this.reader = reader;
		this.modName = modName;
		this.tabName = tabName;
	}

	public synchronized Node[] getParentNodes() throws DataNotAvailableException,
			ReadingErrorException {
		if (!requested) {
			ControllerMap.debugPrint("Placing new view request: " + modName + " " + tabName);
			requested = true;
			// Clearing both fields keeps an answer to an earlier request from being served for the
			// new one.
			result = null;
			exception = null;
			reader.putRequest(new ServerRequest.ViewRequest(this, modName, tabName));
		} else if (exception != null) {
			throw new ReadingErrorException(exception);
		} else if (result != null) {
			return result;
		}
		throw new DataNotAvailableException("Reading " + tabName + " ...");
	}

	public Property[] getNodeProperties(Node node) {
		return ((ContentNode) node).getProperties();
	}

	public synchronized void putResult(ContentNode[] nodes) {
		this.result = nodes;
	}

	public synchronized void putException(String msg) {
		this.exception = msg;
	}

	public synchronized void setStale() {
		this.requested = false;
	}
}
