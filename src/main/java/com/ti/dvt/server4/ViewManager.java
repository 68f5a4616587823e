package com.ti.dvt.server4;

import com.ti.dvt.server4.servers.ServerReader;

import java.util.HashMap;

/**
 * Keeps one view for each module's tab, for as long as the controller keeps this manager.
 */
public class ViewManager {

	private ServerReader reader;

	private HashMap<String, ROVView> views = new HashMap<String, ROVView>();

	public ViewManager(ROVController controller, ServerReader reader) {
		this.reader = reader;
	}

	public synchronized ROVView getView(ContentNode module, ContentTab tab) {
		String key = module.getFullName() + " " + tab.getDisplayName();
		if (!views.containsKey(key)) {
			views.put(key, new ROVView(reader, module.getFullName(), tab.getDisplayName()));
		}
		return views.get(key);
	}

	/**
	 * Marks every view stale, so that each asks the server again on its next poll. The controller
	 * clears the server's cache after this, so no request may be sent from here.
	 */
	public synchronized void onHalt() {
		for (ROVView view : views.values()) {
			view.setStale();
		}
	}
}
