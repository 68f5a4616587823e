package com.ti.dvt.server4.servers;

import com.ti.dvt.server4.ContentNode;
import com.ti.dvt.server4.ContentProperty;
import com.ti.dvt.server4.ContentTab;
import com.ti.dvt.server4.ControllerMap;
import com.ti.dvt.server4.NodeFactory;
import com.ti.dvt.server4.ROVController;

import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import xdc.rov.XdcShell;

/**
 * Starts the ROV server in an XDC shell, then serves the requests in order until a
 * ShutDownRequest. Each answer goes to the request's client and is followed by a grid refresh.
 */
public class ROVServerReader extends ServerReader {

	private int controllerIndex;
	private ROVController controller;
	private String executable;
	private String xdcRoot;
	private String xdcPath;
	private String cpu;

	// Registered by the XDC shell, through the controller, while it starts
	private IServer server = null;

	public ROVServerReader(int controllerIndex, String executable,
			String xdcRoot, String xdcPath, String cpu) {
		this.controllerIndex = controllerIndex;
		// Taken now: a shutdown before run starts removes the controller from the map
		this.controller = ControllerMap.getController(controllerIndex);
		this.executable = executable;
		this.xdcRoot = xdcRoot;
		this.xdcPath = xdcPath;
		this.cpu = cpu;
	}

	public void setServer(IServer server) {
		this.server = server;
	}

	public void run() {
		controller.updateStartupProgress(40, "Starting ROV server ...");
		try {
			XdcShell.start(controllerIndex, executable, xdcRoot, xdcPath, cpu);
			if (server == null) {
				throw new Exception("The ROV server did not register with ROV.");
			}
		} catch (Exception e) {
			ControllerMap.debugPrint("ROV server failed to start: " + e.getMessage());
			// getParentNodes reports startupFail from now on
			controller.startupFail = e.getMessage();
			controller.fireLHSRefresh();
			return;
		}
		// The controller acts on halt and run events from now on
		controller.serverInitialized = true;
		ControllerMap.timestamp("ROV server started.");

		try {
			while (true) {
				ServerRequest req = requests.take();

				if (req instanceof ServerRequest.ShutDownRequest) {
					ControllerMap.debugPrint("Server reader shutting down.");
					return;
				} else if (req instanceof ServerRequest.ClearCacheRequest) {
					server.clearCache();
				} else if (req instanceof ServerRequest.ModuleListRequest) {
					controller.updateStartupProgress(70, "Reading module list ...");
					try {
						req.client.putResult(getModuleTree());
					} catch (Exception e) {
						req.client.putException(e.getMessage());
					}
					controller.fireLHSRefresh();
				} else if (req instanceof ServerRequest.ViewRequest) {
					readView((ServerRequest.ViewRequest) req);
					controller.fireRHSRefresh();
					controller.fireAutoFit();
				}
			}
		} catch (InterruptedException e) {
			ControllerMap.debugPrint("Server reader interrupted.");
		}
	}

	/**
	 * Returns the top-level nodes: a package node for each dotted package segment, holding its
	 * subpackages and modules, each list sorted.
	 */
	private ContentNode[] getModuleTree() throws Exception {
		String[] modules = server.getModuleList();

		TreeSet<String> packages = new TreeSet<String>();
		for (String mod : modules) {
			for (int i = mod.indexOf('.'); i != -1; i = mod.indexOf('.', i + 1)) {
				packages.add(mod.substring(0, i));
			}
		}

		HashMap<String, Vector<ContentNode>> children = new HashMap<String, Vector<ContentNode>>();
		HashMap<String, ContentNode> pkgNodes = new HashMap<String, ContentNode>();
		for (String pkg : packages) {
			// '/' follows '.', so this range holds exactly the names that start with pkg + "."
			boolean hasSubpackages = !packages.subSet(pkg + ".", pkg + "/").isEmpty();
			ContentNode node = NodeFactory.createPackage(
					pkg.substring(pkg.lastIndexOf('.') + 1), pkg, hasSubpackages);
			pkgNodes.put(pkg, node);
			addChild(children, pkg, node);
		}

		for (String mod : modules) {
			ContentNode node = NodeFactory.createModule(
					mod.substring(mod.lastIndexOf('.') + 1), mod);
			String[][] tabs = server.getTabs(mod);
			ContentTab[] contentTabs = new ContentTab[tabs.length];
			for (int i = 0; i < tabs.length; i++) {
				contentTabs[i] = NodeFactory.createTab(tabs[i][0], tabs[i][1]);
			}
			node.setTabs(contentTabs);
			addChild(children, mod, node);
		}

		for (String pkg : packages) {
			pkgNodes.get(pkg).setChildren(NodeFactory.sortNodes(
					children.get(pkg).toArray(new ContentNode[0])));
		}
		return NodeFactory.sortNodes(children.get("").toArray(new ContentNode[0]));
	}

	// Files the node under the package that its full name is in, "" at the top
	private static void addChild(HashMap<String, Vector<ContentNode>> children,
			String fullName, ContentNode node) {
		String parent = fullName.substring(0, Math.max(fullName.lastIndexOf('.'), 0));
		if (!children.containsKey(parent)) {
			children.put(parent, new Vector<ContentNode>());
		}
		children.get(parent).add(node);
	}

	private void readView(ServerRequest.ViewRequest req) {
		// The target's memory can't be read while it runs
		if (controller.getAbortFlag()) {
			req.client.putException("The target is running. Halt it to read "
					+ req.modName + " " + req.tabName + ".");
			return;
		}

		try {
			IServer.Row[] rows = server.getView(req.modName, req.tabName);
			ContentNode[] nodes = new ContentNode[rows.length];
			for (int i = 0; i < rows.length; i++) {
				IServer.Field[] fields = rows[i].fields;
				ContentProperty[] props = new ContentProperty[fields.length];
				for (int j = 0; j < fields.length; j++) {
					if (fields[j].values.length > 1) {
						props[j] = NodeFactory.createDropDown(req.tabName,
								fields[j].name, fields[j].values, fields[j].error);
					} else {
						props[j] = NodeFactory.createProperty(req.tabName,
								fields[j].name, fields[j].values[0], fields[j].error);
					}
				}
				nodes[i] = NodeFactory.createNode(rows[i].name);
				nodes[i].setProperties(NodeFactory.sortProperties(props));
			}
			req.client.putResult(nodes);
		} catch (Exception e) {
			req.client.putException(e.getMessage());
		}
	}
}
