package com.ti.dvt.server4;

import java.util.HashMap;

/**
 * The register of live controllers. The reader and the ROV server reach their controller by its
 * index. Tracing is on when the system property rov.debug is true.
 */
public class ControllerMap {

	private static HashMap<Integer, ROVController> controllers = new HashMap<Integer, ROVController>();
	private static int nextIndex = 0;

	private static boolean debug = Boolean.getBoolean("rov.debug");

	public static synchronized int addController(ROVController controller) {
		controllers.put(nextIndex, controller);
		return nextIndex++;
	}

	public static synchronized void removeController(int index) {
		// -1 means the controller was never registered, and the map has no such key.
		controllers.remove(index);
	}

	public static synchronized ROVController getController(int index) {
		return controllers.get(index);
	}

	public static void debugPrint(String message) {
		if (debug) {
			System.out.println(message);
		}
	}

	public static void timestamp(String message) {
		debugPrint(System.currentTimeMillis() + " ms: " + message);
	}
}
